/*
 * Holds a device's system status and fills it from one reply. read() asks the packet handler for
 * the system status packet, and extractPacket walks its payload with a single shared AtomicInteger
 * cursor. The cursor is handed in a fixed order to each field object's extract method, and each
 * one reads its own bytes and advances the cursor. The order of those calls therefore decides
 * where every field starts, so inserting, removing or reordering a step shifts every later field.
 * Until read() succeeds, every field keeps the default created at declaration or whatever a setter
 * stored.
 */
package ch.velrerio.expomrf4app.domainmodel.expomrf4library.packets.system;

import ch.velrerio.expomrf4app.domainmodel.expomrf4library.packets.PacketIds;
import ch.velrerio.expomrf4app.domainmodel.fawcomlibrary.devicelink.DeviceLinkExceptions;
import ch.velrerio.expomrf4app.domainmodel.fawcomlibrary.packethandler.IPacket;
import ch.velrerio.expomrf4app.domainmodel.fawcomlibrary.packethandler.IPacketHandler;
import ch.velrerio.expomrf4app.domainmodel.fawparameterclasslibrary.Battery;
import ch.velrerio.expomrf4app.domainmodel.fawparameterclasslibrary.Date;
import ch.velrerio.expomrf4app.domainmodel.fawparameterclasslibrary.DeviceName;
import ch.velrerio.expomrf4app.domainmodel.fawparameterclasslibrary.FawVersion;
import ch.velrerio.expomrf4app.domainmodel.fawparameterclasslibrary.Gps;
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
import ch.velrerio.expomrf4app.domainmodel.fawparameterclasslibrary.Options;
import ch.velrerio.expomrf4app.domainmodel.fawparameterclasslibrary.PeripheralPowerStatus;
import ch.velrerio.expomrf4app.domainmodel.fawparameterclasslibrary.Preamble8;
import ch.velrerio.expomrf4app.domainmodel.fawparameterclasslibrary.Rtc;
import ch.velrerio.expomrf4app.domainmodel.fawparameterclasslibrary.Usb;
import ch.velrerio.expomrf4app.domainmodel.fawparameterclasslibrary.Wifi;
import ch.velrerio.expomrf4app.util.UnsignedByteBuffer;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

public class SystemStatusPacket implements ISystemStatusPacket {
    /**
     * Filled from one payload byte masked to unsigned, so it stays within 0..255.
     */
    public int temperature;
    public IUsb usbStatus = new Usb();
    public IGps gps = new Gps();
    public IWifi wifi = new Wifi();
    /**
     * An all-zero date is the value until a reply has been parsed.
     */
    public IDate dateOfCalibration = new Date(0, 0, 0);
    IPeripheralPowerStatus peripheralPowerStatus = new PeripheralPowerStatus();
    /**
     * Created with the label SYSSTATE; its extract is the first parsing step, and a
     * PreambleException it raises is turned into a SystemPacketException.
     */
    private IPreamble8 preamble8 = new Preamble8("SYSSTATE");
    private IFawVersion fwRelease = new FawVersion();
    private IFawVersion hwRelease = new FawVersion();
    private IOptions options = new Options();
    private IDeviceName deviceName = new DeviceName();
    /**
     * Read as an unsigned 32-bit value into a long, so counts up to 4294967295 stay positive
     * instead of wrapping negative as an int would.
     */
    private long totalOperationTimeMinutes;
    /**
     * Same unsigned 32-bit handling as the operation time.
     */
    private long markerButtonPressCounter;
    private Rtc rtc = new Rtc();
    private IBattery battery = new Battery();

    /**
     * The only constructor argument; read() sends its request through it.
     */
    private final IPacketHandler packetHandler;

    /**
     * Setters replace the object itself, so the next read() calls extract on the new instance and
     * fills it instead of the default.
     */
    @Override
    public void setBattery(IBattery battery) {
        this.battery = battery;
    }

    @Override
    public void setDateOfCalibration(IDate dateOfCalibration) {
        this.dateOfCalibration = dateOfCalibration;
    }

    @Override
    public void setDeviceName(IDeviceName deviceName) {
        this.deviceName = deviceName;
    }

    @Override
    public void setFwRelease(IFawVersion fwRelease) {
        this.fwRelease = fwRelease;
    }

    @Override
    public void setGps(IGps gps) {
        this.gps = gps;
    }

    @Override
    public void setHwRelease(IFawVersion hwRelease) {
        this.hwRelease = hwRelease;
    }

    @Override
    public void setMarkerButtonPressCounter(long markerButtonPressCounter) {
        this.markerButtonPressCounter = markerButtonPressCounter;
    }

    @Override
    public void setOptions(IOptions options) {
        this.options = options;
    }

    @Override
    public void setPeripheralPowerStatus(IPeripheralPowerStatus peripheralPowerStatus) {
        this.peripheralPowerStatus = peripheralPowerStatus;
    }

    @Override
    public void setPreamble8(IPreamble8 preamble8) {
        this.preamble8 = preamble8;
    }

    /**
     * Takes the concrete Rtc type, unlike the other setters, and its parsing step is extractPacket
     * rather than extract.
     */
    @Override
    public void setRtc(Rtc rtc) {
        this.rtc = rtc;
    }

    @Override
    public void setTemperature(int temperature) {
        this.temperature = temperature;
    }

    @Override
    public void setTotalOperationTimeMinutes(long totalOperationTimeMinutes) {
        this.totalOperationTimeMinutes = totalOperationTimeMinutes;
    }

    @Override
    public void setUsbStatus(IUsb usbStatus) {
        this.usbStatus = usbStatus;
    }

    @Override
    public void setWifi(IWifi wifi) {
        this.wifi = wifi;
    }

    @Override
    public IPacketHandler getPacketHandler() {
        return packetHandler;
    }

    /**
     * All field objects are built at declaration, so a fresh instance can be read immediately.
     */
    public SystemStatusPacket(IPacketHandler packetHandler) {
        this.packetHandler = packetHandler;
    }

    @Override
    public IUsb getUsbStatus() {return usbStatus;}

    @Override
    public int getTemperature() {return temperature;}

    @Override
    public IGps getGps() {return gps;}

    @Override
    public IWifi getWifi() {return wifi;}

    @Override
    public IDate getDateOfCalibration() {return dateOfCalibration;}

    @Override
    public IPeripheralPowerStatus getPeripheralPowerStatus() {return peripheralPowerStatus;}

    @Override
    public IPreamble8 getPreamble8() {return preamble8;}

    @Override
    public IFawVersion getFwRelease() {return fwRelease;}

    @Override
    public IFawVersion getHwRelease() {return hwRelease;}

    @Override
    public IOptions getOptions() {return options;}

    @Override
    public IDeviceName getDeviceName() {return deviceName;}

    @Override
    public long getTotalOperationTimeMinutes() {return totalOperationTimeMinutes;}

    @Override
    public long getMarkerButtonPressCounter() {return markerButtonPressCounter;}

    @Override
    public Rtc getRtc() {return rtc;}

    @Override
    public IBattery getBattery() {return this.battery;}

    @Override
    public void read() throws DeviceLinkExceptions.DeviceLinkException, ISystemStatusPacket.SystemPacketException,
            Wifi.WifiParemeterException {
        // The reply is parsed into this same instance, overwriting earlier values; exceptions from
        // the request propagate unchanged.
        extractPacket(packetHandler.request(PacketIds.PACKET_ID_REQUEST_SYSTEM_STATUS));
    }

    private void extractPacket(IPacket packet) throws ISystemStatusPacket.SystemPacketException,
            Wifi.WifiParemeterException {
        // Starts at payload offset 0. An AtomicInteger is passed so every extract call can move
        // the shared position through the same reference.
        AtomicInteger rxPointer = new AtomicInteger(0);
        // The packet ID is checked before any payload byte is touched, so a wrong reply leaves all
        // fields unchanged.
        if (packet.getPacketId() != PacketIds.PACKET_ID_SYSTEM_STATUS) {
            throw new ISystemStatusPacket.SystemPacketException("Unexpected packet received requesting system status: \n\nRequested packet ID: 1101Received packet ID: "
                    + packet.getPacketId());
        }
        try {
            // Preamble parsing comes first; if it fails, nothing else is read.
            preamble8.extract(packet.getPayload(), rxPointer);
        } catch (Preamble8.PreambleException e) {
                throw new ISystemStatusPacket.SystemPacketException(e.getMessage());
        }
        // The 4-byte length field is never decoded; the cursor only moves past it.
        rxPointer.getAndAdd(4); //Skip length of packet in extraction
        // From here each extract call consumes its own width and leaves the cursor on the next
        // field.
        fwRelease.extract(packet.getPayload(), rxPointer);
        hwRelease.extract(packet.getPayload(), rxPointer);
        options.extract(packet.getPayload(), rxPointer);
        deviceName.extract(packet.getPayload(), rxPointer);

        //Extract total operation time in minutes
        UnsignedByteBuffer totalTimeBuffer = new UnsignedByteBuffer(Arrays.copyOfRange(packet.getPayload(), rxPointer.get(), rxPointer.addAndGet(4)));
        this.totalOperationTimeMinutes = totalTimeBuffer.getUnsignedInt();

        //Extract marker button counter
        UnsignedByteBuffer markerCounterBuffer = new UnsignedByteBuffer(Arrays.copyOfRange(packet.getPayload(), rxPointer.get(), rxPointer.addAndGet(4)));
        this.markerButtonPressCounter = markerCounterBuffer.getUnsignedInt();

        rtc.extractPacket(packet.getPayload(), rxPointer);

        // One reserved byte sits between the clock and the battery data.
        rxPointer.getAndIncrement(); //Skip reserved field

        battery.extract(packet.getPayload(), rxPointer);
        peripheralPowerStatus.extract(packet.getPayload(), rxPointer);
        usbStatus.extract(packet.getPayload(), rxPointer);

        //Extract temperature
        temperature = packet.getPayload()[rxPointer.getAndIncrement()] & 0xFF;

        // A second reserved byte follows the temperature.
        rxPointer.getAndIncrement(); //Skip reserved field
        gps.extractStatusPacket(packet.getPayload(), rxPointer);
        // A WifiParemeterException raised here propagates out of read(), and the calibration date
        // after it is then not updated.
        wifi.extractStatusPacket(packet.getPayload(), rxPointer);
        // The calibration date is the last field; nothing checks for bytes left over after it.
        dateOfCalibration.extract(packet.getPayload(),rxPointer);
    }
}
