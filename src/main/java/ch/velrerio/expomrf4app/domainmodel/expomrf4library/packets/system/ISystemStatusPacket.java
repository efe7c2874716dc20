/*
 * Defines the contract for a snapshot of device status. It covers battery, calibration date,
 * device name, firmware and hardware releases, GPS, marker button presses, options, peripheral
 * power status, preamble, clock, temperature, total operating time, USB and Wi-Fi. read fills
 * these parts from the device, and the setters let callers replace any of them.
 */
package ch.velrerio.expomrf4app.domainmodel.expomrf4library.packets.system;

import ch.velrerio.expomrf4app.domainmodel.fawcomlibrary.devicelink.DeviceLinkExceptions;
import ch.velrerio.expomrf4app.domainmodel.fawcomlibrary.packethandler.IPacketHandler;
import ch.velrerio.expomrf4app.domainmodel.fawparameterclasslibrary.IBattery;
import ch.velrerio.expomrf4app.domainmodel.fawparameterclasslibrary.IDate;
import ch.velrerio.expomrf4app.domainmodel.fawparameterclasslibrary.IDeviceName;
import ch.velrerio.expomrf4app.domainmodel.fawparameterclasslibrary.IFawVersion;
import ch.velrerio.expomrf4app.domainmodel.fawparameterclasslibrary.IGps;
import ch.velrerio.expomrf4app.domainmodel.fawparameterclasslibrary.IOptions;
import ch.velrerio.expomrf4app.domainmodel.fawparameterclasslibrary.IPeripheralPowerStatus;
import ch.velrerio.expomrf4app.domainmodel.fawparameterclasslibrary.IPreamble8;
import ch.velrerio.expomrf4app.domainmodel.fawparameterclasslibrary.IUsb;
import ch.velrerio.expomrf4app.domainmodel.fawparameterclasslibrary.IWifi;
import ch.velrerio.expomrf4app.domainmodel.fawparameterclasslibrary.Rtc;
import ch.velrerio.expomrf4app.domainmodel.fawparameterclasslibrary.Wifi;

@SuppressWarnings({"unused", "SameParameterValue", "CanBeFinal", "WeakerAccess"})
public interface ISystemStatusPacket {
    IBattery getBattery();

    IDate getDateOfCalibration();

    IDeviceName getDeviceName();

    IFawVersion getFwRelease();

    IGps getGps();

    IFawVersion getHwRelease();

    long getMarkerButtonPressCounter();

    IOptions getOptions();

    IPacketHandler getPacketHandler();

    IPeripheralPowerStatus getPeripheralPowerStatus();

    IPreamble8 getPreamble8();

    // Unlike the other parts, the clock is typed as the concrete Rtc class rather than an
    // interface, so implementations must use that class.
    Rtc getRtc();

    int getTemperature();

    long getTotalOperationTimeMinutes();

    IUsb getUsbStatus();

    IWifi getWifi();

    // Declares three distinct checked failures, a device link error, a SystemPacketException and a
    // Wi-Fi parameter error, which callers must handle or declare.
    void read() throws DeviceLinkExceptions.DeviceLinkException, SystemPacketException, Wifi.WifiParemeterException;

    void setBattery(IBattery battery);

    void setDateOfCalibration(IDate dateOfCalibration);

    void setDeviceName(IDeviceName deviceName);

    void setFwRelease(IFawVersion fwRelease);

    void setGps(IGps gps);

    void setHwRelease(IFawVersion hwRelease);

    void setMarkerButtonPressCounter(long markerButtonPressCounter);

    void setOptions(IOptions options);

    void setPeripheralPowerStatus(IPeripheralPowerStatus peripheralPowerStatus);

    void setPreamble8(IPreamble8 preamble8);

    void setRtc(Rtc rtc);

    void setTemperature(int temperature);

    void setTotalOperationTimeMinutes(long totalOperationTimeMinutes);

    void setUsbStatus(IUsb usbStatus);

    void setWifi(IWifi wifi);

    // Checked exception carrying only a message; SystemSettingsPacket also throws it for an
    // unexpected packet ID and to wrap a preamble error.
    class SystemPacketException extends Exception {
        public SystemPacketException(String message) {
            super(message);
        }
    }
}
