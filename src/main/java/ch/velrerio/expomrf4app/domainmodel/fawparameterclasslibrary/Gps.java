/*
 * Holds GPS state parsed from two packet layouts: a 4-byte status block and a 40-byte data block.
 * Each extract method copies its block starting at the shared index and advances the index past
 * the block before parsing. Because of this, the next field read from the same array starts right
 * after it. Position and motion values are kept as text taken directly from fixed-width byte
 * fields, with no numeric parsing. The setters and getters only store and return values. The
 * fields hold whatever the most recent extract or setter wrote.
 */
package ch.velrerio.expomrf4app.domainmodel.fawparameterclasslibrary;

import ch.velrerio.expomrf4app.util.UnsignedByteBuffer;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

public class Gps implements IGps {


    private String latitude;
    private String longitude;
    private String altitude;
    private String hdop;
    private String speed;

    private int gpsFixType;
    private int gpsFixQuality;
    private int numberOfSatellites;

    private boolean PowerIsOn;
    private boolean errorOccurred;

    @Override
    public void setAltitude(String altitude) {
        this.altitude = altitude;
    }

    @Override
    public void setErrorOccurred(boolean errorOccurred) {
        this.errorOccurred = errorOccurred;
    }

    @Override
    public void setGpsFixQuality(int gpsFixQuality) {
        this.gpsFixQuality = gpsFixQuality;
    }

    @Override
    public void setGpsFixType(int gpsFixType) {
        this.gpsFixType = gpsFixType;
    }

    @Override
    public void setHdop(String hdop) {
        this.hdop = hdop;
    }

    @Override
    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    @Override
    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    @Override
    public void setNumberOfSatellites(int numberOfSatellites) {
        this.numberOfSatellites = numberOfSatellites;
    }

    @Override
    public void setPowerIsOn(boolean PowerIsOn) {
        this.PowerIsOn = PowerIsOn;
    }

    @Override
    public void setSpeed(String speed) {
        this.speed = speed;
    }

    @Override
    public boolean isPowerIsOn() {
        return PowerIsOn;
    }

    @Override
    public boolean isErrorOccurred() {
        return errorOccurred;
    }

    @Override
    public int getGpsFixType() {
        return gpsFixType;
    }

    @Override
    public int getGpsFixQuality() {
        return gpsFixQuality;
    }

    @Override
    public int getNumberOfSatellites() {
        return numberOfSatellites;
    }

    @Override
    public String getLatitude() {
        return latitude;
    }

    @Override
    public String getLongitude() {
        return longitude;
    }

    @Override
    public String getAltitude() {
        return altitude;
    }

    @Override
    public String getHdop() {
        return hdop;
    }

    @Override
    public String getSpeed() {
        return speed;
    }

    @Override
    public void extractStatusPacket(byte[] rcv, AtomicInteger index) {

        // If rcv ends early, copyOfRange pads with zero bytes. Missing bytes then read as zero
        // instead of throwing.
        final UnsignedByteBuffer bb = new UnsignedByteBuffer(Arrays.copyOfRange(rcv, index.get(), index.addAndGet(4)));

        short gspStatusByte = bb.getUnsignedByte();
        // In the status byte, bit 0 is the error flag and bit 1 the power flag. Other bits are
        // ignored, so 0x03 sets both flags.
        this.errorOccurred = (gspStatusByte & 0b00000001) > 0;
        this.PowerIsOn  = (gspStatusByte & 0b00000010) > 0;

        short gpsFixByte = bb.getUnsignedByte();
        // The low nibble is the fix type and bits 4 and 5 are the fix quality. For example, 0x23
        // gives type 3 and quality 2. Bits 6 and 7 are dropped.
        this.gpsFixType = (gpsFixByte & 0b00001111);
        this.gpsFixQuality = ((gpsFixByte >> 4) & 0b00000011);

        this.numberOfSatellites = bb.getUnsignedShort();
    }

    @Override
    public void extractFromGpsData(byte[] rcv, AtomicInteger index) {


        // The 40 bytes break down as 1 fix byte, latitude 10, longitude 11, altitude 5, hdop 5,
        // satellites 2, speed 5, and 1 trailing byte. That makes 40, so changing a width means
        // changing the total.
        final UnsignedByteBuffer bb = new UnsignedByteBuffer(Arrays.copyOfRange(rcv, index.get(), index.addAndGet(40)));

        short gpsFixByte = bb.getUnsignedByte();
        this.gpsFixType = (gpsFixByte & 0b00001111);
        this.gpsFixQuality = ((gpsFixByte >> 4) & 0b00000011);

        // Strings are built with the default charset and no trimming. Padding bytes in a field
        // stay in the string.
        this.latitude = new String(bb.getUnsignedByteArray(10));
        this.longitude = new String(bb.getUnsignedByteArray(11));
        this.altitude = new String(bb.getUnsignedByteArray(5));
        this.hdop = new String(bb.getUnsignedByteArray(5));
        this.numberOfSatellites = bb.getUnsignedShort();
        this.speed = new String(bb.getUnsignedByteArray(5));

        // Reads the last byte of the block and discards it, so the buffer reaches the full 40
        // bytes.
        bb.getUnsignedByte();

    }
}
