/*
 * Holds an hour, minute and second and converts them to and from a three-byte packet field, one
 * byte each in that order. addToArray writes the low eight bits of each value at the shared index.
 * extract reads the three bytes back as unsigned numbers, so values in 0..255 survive a round
 * trip. Both methods advance the index by three, matching getLength, so a containing object can
 * place further fields directly after this one.
 */
package ch.velrerio.expomrf4app.domainmodel.fawparameterclasslibrary;

import ch.velrerio.expomrf4app.util.UnsignedByteBuffer;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Class that encapsulates a time object.
 *
 */
public class Time implements ITime {

    private int hour;
    private int minute;
    private int second;
    /**
     * This is the fixed field size in bytes, and it must stay equal to the number of bytes
     * addToArray writes and extract reads.
     */
    private final int length = 3; // 1 Byte + 1 Byte + 1 Byte

    /*------------------------------------------------------------------------------------------------
     * SETTER-METHODS
     ------------------------------------------------------------------------------------------------*/
    @Override
    public void setHour(int hour) {
        this.hour = hour;
    };

    @Override
    public void setMinute(int minute) {
        this.minute = minute;
    }

    @Override
    public void setSecond(int second) {
        this.second = second;
    }

    /*------------------------------------------------------------------------------------------------
     * CLASS CONSTRUCTOR
     ------------------------------------------------------------------------------------------------*/
    public Time (int h, int m, int s) {
        this.hour = h;
        this.minute = m;
        this.second = s;
    }

    /*------------------------------------------------------------------------------------------------
     * GETTER-METHODS
     ------------------------------------------------------------------------------------------------*/
    @Override
    public int getLength() {
        return length;
    }

    @Override
    public int getHour() {
        return hour;
    }

    @Override
    public int getMinute() {
        return minute;
    }

    @Override
    public int getSecond() {
        return second;
    }

    /*------------------------------------------------------------------------------------------------
     * CONCATENATION METHODS
     ------------------------------------------------------------------------------------------------*/
    @Override
    public void addToArray(byte[] txArray, AtomicInteger index) {
        byte byteToWrite; // auxiliary variable
        /* write hour byte */
        byteToWrite = (byte)hour;
        // The cast keeps only the low eight bits, so an hour of 23 is sent as 0x17 and a value of
        // 256 would be sent as 0.
        txArray[index.getAndIncrement()] = byteToWrite;
        /* write minutes byte */
        byteToWrite = (byte)minute;
        txArray[index.getAndIncrement()] = byteToWrite;
        /* write seconds byte */
        byteToWrite = (byte)second;
        txArray[index.getAndIncrement()] = byteToWrite;
    }

    @Override
    public void extract(byte[] packet, AtomicInteger index) {
        // The three bytes are copied out, and the shared index is moved past them in one step
        // before any value is decoded.
        UnsignedByteBuffer ubb = new UnsignedByteBuffer(Arrays.copyOfRange(packet, index.get(), index.addAndGet(3)));

        hour    = ubb.getUnsignedByte();
        minute  = ubb.getUnsignedByte();
        second  = ubb.getUnsignedByte();

    }

}
