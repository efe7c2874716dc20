package ch.velrerio.expomrf4app.domainmodel.fawparameterclasslibrary;

import ch.velrerio.expomrf4app.util.UnsignedByteBuffer;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.concurrent.atomic.AtomicInteger;

public class Date implements IDate{
    /**
     * Always 4, the number of bytes that addToArray writes and extract reads.
     */
    private final int length;
    private int year;
    private int month;

    @Override
    public void setDay(int day) {
        this.day = day;
    }

    @Override
    public void setMonth(int month) {
        this.month = month;
    }

    @Override
    public void setYear(int year) {
        this.year = year;
    }

    private int day;

    public Date(int year, int month, int day){
        length = 4;
        this.year = year;
        this.month = month;
        this.day = day;
    }

    @Override
    public int getLength() {
        return length;
    }

    @Override
    public int getYear() {
        return year;
    }

    @Override
    public int getMonth() {
        return month;
    }

    @Override
    public int getDay() {
        return day;
    }

    /**
     * Adds the bundled information into a byte array
     *
     * @param toSend        byte array containg the data
     * @param element_index at which element the bundled data should be stored.
     */
    public void addToArray(byte[] toSend, AtomicInteger element_index) {

        // Year
        toSend[element_index.getAndIncrement()] = (byte) ((year >> 8) & 0xFF);
        // The year goes out high byte first, so 0x07D0 becomes 0x07 then 0xD0. The month and day
        // below are one byte each, and only their low 8 bits survive.
        toSend[element_index.getAndIncrement()] = (byte) (year & 0xFF);

        // Month
        toSend[element_index.getAndIncrement()] = (byte) (month);
        // Day
        toSend[element_index.getAndIncrement()] = (byte) (day);
    }

    /**
     * Bundles information about the date of the data packet.
     *
     * @param rcv   received data array
     * @param index at which index the received data package starts.
     */
    public void extract(byte[] rcv, AtomicInteger index) {

        // Consumes 4 bytes. The index is advanced before the fields are decoded.
        final UnsignedByteBuffer bb = new UnsignedByteBuffer(Arrays.copyOfRange(rcv, index.get(), index.addAndGet(4)));

        // The field order matches addToArray: a 16-bit year, then a month byte and a day byte.
        year = bb.getUnsignedShort();
        month = bb.getUnsignedByte();
        day = bb.getUnsignedByte();
    }

    @Override
    public String getDateString() {

        // Starts from the current instant, so the time of day stays set. Only the date part
        // reaches the formatted string.
        Calendar dateTime = Calendar.getInstance();
        dateTime.set(year,month,day);

        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
        return dateFormat.format(dateTime.getTime());
    }
}
