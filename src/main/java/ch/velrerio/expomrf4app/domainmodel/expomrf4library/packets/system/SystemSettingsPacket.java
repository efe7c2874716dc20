/*
 * Reads and writes a device's system settings as one fixed 188-byte payload made of nested parts
 * in a set order. The order is preamble, device name, system time, a time-options byte, power
 * settings, peripheral power settings, three padding bytes and Wi-Fi. read has each part decode
 * itself from the reply while sharing one cursor. write has each part encode itself into a new
 * array in the same order. Both paths must keep that order identical, since every part starts
 * where the previous one stopped.
 */
package ch.velrerio.expomrf4app.domainmodel.expomrf4library.packets.system;

import ch.velrerio.expomrf4app.domainmodel.expomrf4library.packets.PacketIds;
import ch.velrerio.expomrf4app.domainmodel.fawcomlibrary.packethandler.IPacket;
import ch.velrerio.expomrf4app.domainmodel.fawcomlibrary.packethandler.IPacketHandler;
import ch.velrerio.expomrf4app.domainmodel.fawcomlibrary.packethandler.Packet;
import ch.velrerio.expomrf4app.domainmodel.fawparameterclasslibrary.DeviceName;
import ch.velrerio.expomrf4app.domainmodel.fawparameterclasslibrary.IDeviceName;
import ch.velrerio.expomrf4app.domainmodel.fawparameterclasslibrary.IPeripheralPowerSettings;
import ch.velrerio.expomrf4app.domainmodel.fawparameterclasslibrary.IPowerSettings;
import ch.velrerio.expomrf4app.domainmodel.fawparameterclasslibrary.IPreamble8;
import ch.velrerio.expomrf4app.domainmodel.fawparameterclasslibrary.IRtc;
import ch.velrerio.expomrf4app.domainmodel.fawparameterclasslibrary.IWifi;
import ch.velrerio.expomrf4app.domainmodel.fawparameterclasslibrary.PeripheralPowerSettings;
import ch.velrerio.expomrf4app.domainmodel.fawparameterclasslibrary.PowerSettings;
import ch.velrerio.expomrf4app.domainmodel.fawparameterclasslibrary.Preamble8;
import ch.velrerio.expomrf4app.domainmodel.fawparameterclasslibrary.Rtc;
import ch.velrerio.expomrf4app.domainmodel.fawparameterclasslibrary.Wifi;
import ch.velrerio.expomrf4app.util.UnsignedByteBuffer;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

public class SystemSettingsPacket implements ISystemSettingsPacket {
    /**
     * The write buffer has this fixed length whatever the parts write; bytes not filled by any
     * part stay zero.
     */
    private static final int PACKET_SIZE = 188;
    public IRtc systemTime = new Rtc();

    private IDeviceName deviceName = new DeviceName();
    private IPeripheralPowerSettings peripheralPowerSettings = new PeripheralPowerSettings();
    private IPowerSettings powerSettings = new PowerSettings();
    /**
     * Built with the "SYSSETTS" marker and written first on every write.
     */
    private IPreamble8 preamble8 = new Preamble8("SYSSETTS");

    @Override
    public void setDeviceName(IDeviceName deviceName) {
        this.deviceName = deviceName;
    }

    @Override
    public void setPacketHandler(IPacketHandler packetHandler) {
        this.packetHandler = packetHandler;
    }

    @Override
    public void setPeripheralPowerSettings(IPeripheralPowerSettings peripheralPowerSettings) {
        this.peripheralPowerSettings = peripheralPowerSettings;
    }

    @Override
    public void setPowerSettings(IPowerSettings powerSettings) {
        this.powerSettings = powerSettings;
    }

    @Override
    public void setPreamble8(IPreamble8 preamble8) {
        this.preamble8 = preamble8;
    }

    public void setSettingsChanged(boolean settingsChanged) {
        this.settingsChanged = settingsChanged;
    }

    @Override
    public void setSystemTime(IRtc systemTime) {
        this.systemTime = systemTime;
    }

    @Override
    public void setSystemTimeOptions(int systemTimeOptions) {
        this.systemTimeOptions = systemTimeOptions;
    }

    @Override
    public void setWifi(IWifi wifi) {
        this.wifi = wifi;
    }

    private int systemTimeOptions;
    private IWifi wifi = new Wifi();

    /**
     * Only changed and reported through its setter and getter; neither read nor write looks at it.
     */
    private boolean settingsChanged = false;

    private IPacketHandler packetHandler;

    public SystemSettingsPacket(IPacketHandler packetHandler) {
        this.packetHandler = packetHandler;
    }

    @Override
    public IRtc getSystemTime() {
        return systemTime;
    }

    @Override
    public IPacketHandler getPacketHandler() {
        return packetHandler;
    }

    @Override
    public IDeviceName getDeviceName() {
        return deviceName;
    }

    @Override
    public IPeripheralPowerSettings getPeripheralPowerSettings() {
        return peripheralPowerSettings;
    }

    @Override
    public IPowerSettings getPowerSettings() {
        return powerSettings;
    }

    @Override
    public IPreamble8 getPreamble8() {
        return preamble8;
    }

    @Override
    public int getSystemTimeOptions() {
        return systemTimeOptions;
    }

    @Override
    public IWifi getWifi() {
        return wifi;
    }

    public boolean isSettingsChanged() {
        return settingsChanged;
    }

    @Override
    public void read() throws Exception {
        // Decodes into the existing part objects, so parts passed in through the setters are
        // overwritten in place rather than replaced.
        extractPacket(packetHandler.request(PacketIds.PACKET_ID_REQUEST_SYSTEM_SETTINGS));
    }

    @Override
    public void write() throws Exception {
        packetHandler.sendPacket(concatenatePacket());
    }

    private void extractPacket(IPacket packet) throws Exception {
        AtomicInteger rxpt = new AtomicInteger(0);
        if (packet.getPacketId() != PacketIds.PACKET_ID_SYSTEM_SETTINGS) {
            // Rejects any reply whose ID is not the system settings ID before reading a byte, so a
            // mismatched reply leaves every part unchanged.
            throw new ISystemStatusPacket.SystemPacketException("Unexpected packet received requesting system settings: \n\nRequested packet ID: 1102" + "Received packet ID: " + packet.getPacketId());
        }
        // A preamble error is rethrown as a SystemPacketException with the same message, so a
        // wrong ID and a bad preamble surface as one exception type.
        try {
            preamble8.extract(packet.getPayload(), rxpt);
        } catch (Preamble8.PreambleException e) {
            throw new ISystemStatusPacket.SystemPacketException(e.getMessage());
        }

        deviceName.extract(packet.getPayload(), rxpt);
        systemTime.extractPacket(packet.getPayload(), rxpt);

        // The copyOfRange start is read before addAndGet moves the cursor one byte on, so this
        // takes exactly the byte after the system time.
        UnsignedByteBuffer buffer = new UnsignedByteBuffer(Arrays.copyOfRange(packet.getPayload(), rxpt.get(), rxpt.addAndGet(1)));
        systemTimeOptions = buffer.getUnsignedByte();

        powerSettings.extract(packet.getPayload(), rxpt);
        peripheralPowerSettings.extract(packet.getPayload(), rxpt);

        //INFO: Dummybytes
        rxpt.getAndAdd(3);

        // Wi-Fi is decoded with its settings-specific method, starting after the three padding
        // bytes.
        wifi.extractSettingsPacket(packet.getPayload(), rxpt);
    }

    private IPacket concatenatePacket() {

        // A new zeroed array each time, so the padding bytes skipped below are sent as zeros.
        byte[] txData = new byte[PACKET_SIZE];
        AtomicInteger txpt = new AtomicInteger(0);

        preamble8.addToArray(txData, txpt);
        deviceName.addToArray(txData, txpt);
        systemTime.addToArray(txData, txpt);

        // The cast keeps only the low 8 bits of systemTimeOptions, matching the single byte read
        // back by extractPacket.
        txData[txpt.getAndIncrement()] = (byte) (systemTimeOptions);

        powerSettings.addToArray(txData, txpt);
        peripheralPowerSettings.addToArray(txData, txpt);

        //INFO: Dummybytes
        txpt.getAndAdd(3);

        wifi.addToArray(txData, txpt);

        IPacket packet = new Packet();
        // Sent under the set-settings ID, which differs from both the request ID and the ID
        // expected in a reply.
        packet.setPacketId(PacketIds.PACKET_ID_SET_SYSTEM_SETTINGS);
        packet.setPayload(txData);
        return packet;
    }
}
