/*
 * Defines the contract for a device's system settings: device name, system time and its options,
 * power and peripheral power settings, preamble and Wi-Fi, plus the packet handler used to move
 * them. read fills these parts from the device and write sends them back, so callers read, edit
 * the parts through the setters, then write.
 */
package ch.velrerio.expomrf4app.domainmodel.expomrf4library.packets.system;

import ch.velrerio.expomrf4app.domainmodel.fawcomlibrary.packethandler.IPacketHandler;
import ch.velrerio.expomrf4app.domainmodel.fawparameterclasslibrary.IDeviceName;
import ch.velrerio.expomrf4app.domainmodel.fawparameterclasslibrary.IPeripheralPowerSettings;
import ch.velrerio.expomrf4app.domainmodel.fawparameterclasslibrary.IPowerSettings;
import ch.velrerio.expomrf4app.domainmodel.fawparameterclasslibrary.IPreamble8;
import ch.velrerio.expomrf4app.domainmodel.fawparameterclasslibrary.IRtc;
import ch.velrerio.expomrf4app.domainmodel.fawparameterclasslibrary.IWifi;

public interface ISystemSettingsPacket {
    IDeviceName getDeviceName();

    IPacketHandler getPacketHandler();

    IPeripheralPowerSettings getPeripheralPowerSettings();

    IPowerSettings getPowerSettings();

    IPreamble8 getPreamble8();

    IRtc getSystemTime();

    int getSystemTimeOptions();

    IWifi getWifi();

    /**
     * Declared to throw plain Exception, so callers must catch or pass on Exception itself.
     */
    void read() throws Exception;

    void setDeviceName(IDeviceName deviceName);

    void setPacketHandler(IPacketHandler packetHandler);

    void setPeripheralPowerSettings(IPeripheralPowerSettings peripheralPowerSettings);

    void setPowerSettings(IPowerSettings powerSettings);

    void setPreamble8(IPreamble8 preamble8);

    void setSystemTime(IRtc systemTime);

    void setSystemTimeOptions(int systemTimeOptions);

    void setWifi(IWifi wifi);

    void write() throws Exception;
}
