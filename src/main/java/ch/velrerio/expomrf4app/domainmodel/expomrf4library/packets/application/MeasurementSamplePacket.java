package ch.velrerio.expomrf4app.domainmodel.expomrf4library.packets.application;

import ch.velrerio.expomrf4app.domainmodel.expomrf4library.packets.PacketIds;
import ch.velrerio.expomrf4app.domainmodel.fawcomlibrary.devicelink.DeviceLinkExceptions;
import ch.velrerio.expomrf4app.domainmodel.fawcomlibrary.packethandler.IPacket;
import ch.velrerio.expomrf4app.domainmodel.fawcomlibrary.packethandler.IPacketHandler;
import ch.velrerio.expomrf4app.domainmodel.fawparameterclasslibrary.Battery;
import ch.velrerio.expomrf4app.domainmodel.fawparameterclasslibrary.Gps;
import ch.velrerio.expomrf4app.domainmodel.fawparameterclasslibrary.IBattery;
import ch.velrerio.expomrf4app.domainmodel.fawparameterclasslibrary.IGps;
import ch.velrerio.expomrf4app.domainmodel.fawparameterclasslibrary.IPreamble8;
import ch.velrerio.expomrf4app.domainmodel.fawparameterclasslibrary.Preamble8;
import ch.velrerio.expomrf4app.domainmodel.fawparameterclasslibrary.Rtc;
import ch.velrerio.expomrf4app.util.UnsignedByteBuffer;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Holds the latest measurement packet. Each read overwrites every field, and the same
 * MeasurementSample instance gets a new data list.
 */
public class MeasurementSamplePacket {

    public static final int SCAN_TIMEOUT_MS = 20000;
    public IGps gps = new Gps();
    private IPreamble8 preamble = new Preamble8("MEASDATA");
    private Rtc rtc = new Rtc();
    private IBattery battery = new Battery();
    private long sequenceNumber;
    private int markerSequenceNumber;
    public int temperature;
    private MeasurementSample measurementSample = new MeasurementSample();
    private final IPacketHandler packetHandler;

    /**
     * Sets the battery information.
     * @param battery the battery information to set
     */
    public void setBattery(IBattery battery) {
        this.battery = battery;
    }

    /**
     * Sets the GPS information.
     * @param gps the GPS information to set
     */
    public void setGps(IGps gps) {
        this.gps = gps;
    }

    /**
     * Sets the marker sequence number.
     * @param markerSequenceNumber the marker sequence number to set
     */
    public void setMarkerSequenceNumber(int markerSequenceNumber) {
        this.markerSequenceNumber = markerSequenceNumber;
    }

    /**
     * Sets the measurement sample data.
     * @param measurementSample the measurement sample data to set
     */
    public void setMeasurementSample(MeasurementSample measurementSample) {
        this.measurementSample = measurementSample;
    }

    /**
     * Sets the preamble information.
     * @param preamble the preamble information to set
     */
    public void setPreamble(IPreamble8 preamble) {
        this.preamble = preamble;
    }

    /**
     * Sets the RTC information.
     * @param rtc the RTC information to set
     */
    public void setRtc(Rtc rtc) {
        this.rtc = rtc;
    }

    /**
     * Sets the sequence number.
     * @param sequenceNumber the sequence number to set
     */
    public void setSequenceNumber(long sequenceNumber) {
        this.sequenceNumber = sequenceNumber;
    }

    /**
     * Sets the temperature.
     * @param temperature the temperature to set
     */
    public void setTemperature(int temperature) {
        this.temperature = temperature;
    }

    /**
     * Gets the packet handler.
     * @return the packet handler
     */
    public IPacketHandler getPacketHandler() { return (packetHandler); }

    /**
     * Gets the temperature.
     * @return the temperature
     */
    public int getTemperature() {
        return temperature;
    }

    /**
     * Constructs a new MeasurementSamplePacket with the given packet handler.
     * @param packetHandler the packet handler
     */
    public MeasurementSamplePacket(final IPacketHandler packetHandler){
        this.packetHandler = (packetHandler);
    }

    /**
     * Gets the GPS information.
     * @return the GPS information
     */
    public IGps getGps() {
        return gps;
    }

    /**
     * Gets the preamble information.
     * @return the preamble information
     */
    public IPreamble8 getPreamble() {
        return preamble;
    }

    /**
     * Gets the RTC information.
     * @return the RTC information
     */
    public Rtc getRtc() {
        return rtc;
    }

    /**
     * Gets the battery information.
     * @return the battery information
     */
    public IBattery getBattery() {
        return battery;
    }

    /**
     * Gets the sequence number.
     * @return the sequence number
     */
    public long getSequenceNumber() {
        return sequenceNumber;
    }

    /**
     * Gets the marker sequence number.
     * @return the marker sequence number
     */
    public int getMarkerSequenceNumber() {
        return markerSequenceNumber;
    }

    /**
     * Gets the measurement sample data.
     * @return the measurement sample data
     */
    public MeasurementSample getMeasurementSample() {
        return measurementSample;
    }

    /**
     * Reads a single sample.
     * @param timeoutMs the timeout in milliseconds
     * @throws DeviceLinkExceptions.DeviceLinkException if a device link exception occurs
     * @throws ApplicationPacketException if a packet exception occurs
     */
    public void read_single_sample(int timeoutMs) throws DeviceLinkExceptions.DeviceLinkException, ApplicationPacketException {
        // Expects a 2103 packet in reply; any other packet throws.
        extractMeasurementPacket(packetHandler.request(PacketIds.PACKET_ID_REQUEST_SINGLE_SAMPLE, timeoutMs));
    }

    /**
     * Requests a scan.
     * @throws DeviceLinkExceptions.DeviceLinkException if a device link exception occurs
     * @throws ApplicationPacketException if a packet exception occurs
     */
    public void requestScan() throws DeviceLinkExceptions.DeviceLinkException, ApplicationPacketException {
        // A scan takes two packets: a 2108 acknowledgement right away, then the 2103 measurement,
        // waited for up to SCAN_TIMEOUT_MS (20 s).
        extractScanRequestAck(packetHandler.request(PacketIds.PACKET_ID_REQUEST_SCAN));
        extractMeasurementPacket(packetHandler.receive(SCAN_TIMEOUT_MS));
    }

    /**
     * Extracts the scan request acknowledgement.
     * @param scanRequestAckPacket the scan request acknowledgement packet
     * @throws ApplicationPacketException if a packet exception occurs
     */
    private void extractScanRequestAck(final IPacket scanRequestAckPacket) throws ApplicationPacketException {
        if (scanRequestAckPacket.getPacketId() != PacketIds.PACKET_ID_SCAN_REQUEST_ACK) {
            throw new ApplicationPacketException("Unexpected packet received requesting scan: \n\nRequested packet ID: 2108"
                    + "Received packet ID: " + scanRequestAckPacket.getPacketId());
        }
    }

    /**
     * Extracts the measurement packet.
     * @param measurementPacket the measurement packet
     * @throws ApplicationPacketException if a packet exception occurs
     */
    private void extractMeasurementPacket(final IPacket measurementPacket) throws ApplicationPacketException {
        AtomicInteger rxpt = new AtomicInteger(0);
        UnsignedByteBuffer unsignedByteBuffer;
        // The id is checked before any field is touched, so a wrong packet leaves the previous
        // values in place.
        if (measurementPacket.getPacketId() != PacketIds.PACKET_ID_MEASUREMENT_DATA) {
            throw new ApplicationPacketException("Unexpected packet received requesting measurement sample: \n\nRequested packet ID: 2103"
            + "Received packet ID: " + measurementPacket.getPacketId());
        }

        try{
            // The preamble is expected to read "MEASDATA". A mismatch is rethrown as
            // ApplicationPacketException with the same message.
            preamble.extract(measurementPacket.getPayload(), rxpt);
        }catch (Preamble8.PreambleException e){
            throw new ApplicationPacketException(e.getMessage());
        }
        // All fields share rxpt and are read in wire order. Reordering these calls shifts what
        // each one decodes.
        unsignedByteBuffer = new UnsignedByteBuffer(Arrays.copyOfRange(measurementPacket.getPayload(), rxpt.get(), rxpt.addAndGet(4)));
        this.sequenceNumber = unsignedByteBuffer.getUnsignedInt();
        rtc.extractPacket(measurementPacket.getPayload(), rxpt);
        // skip one byte
        rxpt.getAndIncrement();
        gps.extractFromGpsData(measurementPacket.getPayload(), rxpt);
        battery.extract(measurementPacket.getPayload(), rxpt);
        // Temperature and marker are single unsigned bytes, from 0 to 255.
        unsignedByteBuffer = new UnsignedByteBuffer(Arrays.copyOfRange(measurementPacket.getPayload(), rxpt.get(), rxpt.addAndGet(1)));
        this.temperature = unsignedByteBuffer.getUnsignedByte();
        unsignedByteBuffer = new UnsignedByteBuffer(Arrays.copyOfRange(measurementPacket.getPayload(), rxpt.get(), rxpt.addAndGet(1)));
        this.markerSequenceNumber = unsignedByteBuffer.getUnsignedByte();
        // Skips the two bytes between the marker and the sample.
        rxpt.getAndAdd(2);
        measurementSample.extract(measurementPacket.getPayload(), rxpt);
    }

    /**
     * Sets the band names.
     * @param bandNamesList the list of band names
     */
    public void setBandNames(List<String> bandNamesList) {
        // Call this only after a read, because on a fresh packet the data list is null. Names map
        // to entries by position and are ignored entirely when the counts differ. They must be set
        // again after every read, since new entries start as "-".
        if(measurementSample.getMeasurementDataList().size() != bandNamesList.size()) return;

        for(int i = 0; i < bandNamesList.size(); i++){
            measurementSample.getMeasurementDataList().get(i).setBandName(bandNamesList.get(i));
        }
    }
}
