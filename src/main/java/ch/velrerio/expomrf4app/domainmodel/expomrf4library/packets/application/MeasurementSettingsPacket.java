/*
 * Reads and writes a device's measurement settings as one packet. The packet has an 8-byte header
 * (sample interval, band count, settings type, logger mode, reserved byte), followed by one
 * encoded block per band. readLoggerSettings decodes the reply into the fields and the band list,
 * and writeLoggerSettings encodes that same state and sends it. getMinimumSamplingInterval derives
 * a lower bound for the interval from the band list.
 */
package ch.velrerio.expomrf4app.domainmodel.expomrf4library.packets.application;

import ch.velrerio.expomrf4app.domainmodel.expomrf4library.packets.PacketIds;
import ch.velrerio.expomrf4app.domainmodel.fawcomlibrary.packethandler.IPacket;
import ch.velrerio.expomrf4app.domainmodel.fawcomlibrary.packethandler.IPacketHandler;
import ch.velrerio.expomrf4app.domainmodel.fawcomlibrary.packethandler.Packet;
import ch.velrerio.expomrf4app.util.UnsignedByteBuffer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

@SuppressWarnings({"WeakerAccess", "UnnecessaryLocalVariable"})
public class MeasurementSettingsPacket {
    // Timing costs summed by getMinimumSamplingInterval: a fixed base, an extra amount when GPS is
    // enabled, and an amount for each active antenna.
    private static final int SAMPLING_DURATION_FIX_COSTS_MS = 600;
    private static final int SAMPLING_DURATION_GSP_ENABLED_MS = 250;
    private static final int SAMPLING_DURATION_PER_ANTENNA_MS = 50;
    // Returned by getMinimumSamplingInterval when the band list is empty.
    private static final int MAX_SAMPLING_DURATION_MS = 40850;

    // Held as a long because it is decoded from, and encoded as, a 4-byte unsigned value, which
    // can exceed the int range.
    private long sampleInterval;
    private int numberOfBands;
    private int loggerSettingsType;
    private int loggerMode;

    // Stored by reference: the setter keeps the caller's list, the getter returns the same live
    // list, and extractPacket clears and refills it in place.
    private List<BandMeasurementSetting> bandMeasurementSettings = new ArrayList<>();
    private final IPacketHandler packetHandler;

    public void setBandMeasurementSettings(List<BandMeasurementSetting> bandMeasurementSettings) {
        this.bandMeasurementSettings = bandMeasurementSettings;
    }

    public void setLoggerMode(int loggerMode) {
        this.loggerMode = loggerMode;
    }

    public void setLoggerSettingsType(int loggerSettingsType) {
        this.loggerSettingsType = loggerSettingsType;
    }

    public void setNumberOfBands(int numberOfBands) {
        this.numberOfBands = numberOfBands;
    }

    public void setSampleInterval(long sampleInterval) {
        this.sampleInterval = sampleInterval;
    }

    public IPacketHandler getPacketHandler() {
        return packetHandler;
    }

    public long getSampleInterval() {
        return sampleInterval;
    }

    public int getNumberOfBands() {
        return numberOfBands;
    }

    public int getLoggerSettingsType() {
        return loggerSettingsType;
    }

    public int getLoggerMode() {
        return loggerMode;
    }

    public MeasurementSettingsPacket(IPacketHandler packetHandler) {
        this.packetHandler = packetHandler;
    }

    public List<BandMeasurementSetting> getBandMeasurementSettings() {
        return bandMeasurementSettings;
    }

    public void readLoggerSettings() throws Exception {
        // Sends the request with a four-byte zero payload and decodes the packet the handler
        // returns; a reply with another packet ID makes extractPacket throw.
        extractPacket(packetHandler.request(PacketIds.PACKET_ID_REQUEST_MEASUREMENT_SETTINGS, new byte[]{0, 0, 0, 0}));
    }

    public void writeLoggerSettings() throws Exception {
        packetHandler.sendPacket(concatenatePacket());
    }

    private void extractPacket(IPacket packet) throws ApplicationPacketException {
        // rxpt is a shared read cursor. Each copyOfRange reads its value as the start and then
        // advances it as the end, because arguments evaluate left to right. Each
        // BandMeasurementSetting.extract continues from where the header left it.
        AtomicInteger rxpt = new AtomicInteger(0);
        if (packet.getPacketId() != PacketIds.PACKET_ID_MEASUREMENT_SETTINGS_READ_OUT) {
            throw new ApplicationPacketException("Unexpected packet received requesting system status: \n\nRequested packet ID: 2101"
                    + "Received packet ID: " + packet.getPacketId());
        }


        UnsignedByteBuffer buffer = new UnsignedByteBuffer(Arrays.copyOfRange(packet.getPayload(), rxpt.get(), rxpt.addAndGet(4)));
        sampleInterval = buffer.getUnsignedInt();
        buffer = new UnsignedByteBuffer(Arrays.copyOfRange(packet.getPayload(), rxpt.get(), rxpt.addAndGet(1)));
        numberOfBands = buffer.getUnsignedByte();
        buffer = new UnsignedByteBuffer(Arrays.copyOfRange(packet.getPayload(), rxpt.get(), rxpt.addAndGet(1)));
        loggerSettingsType = buffer.getUnsignedByte();
        buffer = new UnsignedByteBuffer(Arrays.copyOfRange(packet.getPayload(), rxpt.get(), rxpt.addAndGet(1)));
        loggerMode = buffer.getUnsignedByte();

        // Skip one reserved byte
        rxpt.getAndAdd(1);
        // Cleared first so a repeated read replaces the bands instead of appending to them; the
        // loop then decodes exactly numberOfBands entries.
        bandMeasurementSettings.clear();
        for (int i = 0; i < numberOfBands; i++) {
            BandMeasurementSetting bandMeasurementSetting = new BandMeasurementSetting();
            bandMeasurementSetting.extract(packet.getPayload(), rxpt);
            bandMeasurementSettings.add(bandMeasurementSetting);
        }
    }

    private IPacket concatenatePacket() {
        // Sized for the 8 header bytes plus 8 bytes per band, for example 3 bands give 8 + 24 = 32
        // bytes. This assumes numberOfBands matches the list size and that each band encodes to 8
        // bytes.
        UnsignedByteBuffer buffer = new UnsignedByteBuffer(8 + (8 * numberOfBands));
        buffer.putUnsignedInt(sampleInterval);
        buffer.putUnsignedByte(numberOfBands);
        buffer.putUnsignedByte(loggerSettingsType);
        buffer.putUnsignedByte(loggerMode);
        // Writes zero into the reserved byte that extractPacket skips, so the header stays 8
        // bytes.
        buffer.putUnsignedByte(0);

        for (BandMeasurementSetting bandMeasurementSetting : bandMeasurementSettings) {
            buffer.putUnsignedByteArray(bandMeasurementSetting.concatenate());
        }

        IPacket packet = new Packet();
        packet.setPacketId(PacketIds.PACKET_ID_MEASUREMENT_SETTINGS);
        packet.setPayload(buffer.array());
        return packet;
    }

    // Sums 600 ms, 50 ms per active antenna across all bands and 250 ms with GPS. For example,
    // bands with 3 and 2 active antennas and GPS on give 600 + 150 + 100 + 250 = 1100 ms. With no
    // bands it returns 40850 ms, not the 600 ms base.
    public int getMinimumSamplingInterval(boolean enableGps) {
        if (bandMeasurementSettings.size() == 0) {
            return MAX_SAMPLING_DURATION_MS;
        }

        int resultMs = SAMPLING_DURATION_FIX_COSTS_MS;
        for (BandMeasurementSetting bandMeasurementSetting : bandMeasurementSettings) {
            resultMs += bandMeasurementSetting.getNumberOfActiveAntennas() * SAMPLING_DURATION_PER_ANTENNA_MS;
        }

        if (enableGps) {
            resultMs += SAMPLING_DURATION_GSP_ENABLED_MS;
        }

        return resultMs;
    }
}
