package ch.velrerio.expomrf4app.domainmodel.fawparameterclasslibrary;

import ch.velrerio.expomrf4app.util.UnsignedByteBuffer;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Encapsulates Power Settings (voltage and current) from the bluetooth parameter set
 *
 */
public class PowerSettings implements IPowerSettings {

    private int current;
    private int voltage;

    /**
     *  Class constructor
     *  <p>
     *  Note: at the moment this class does not need a special constructor. For now we use the
     *  default java constructor.
     */

    /*------------------------------------------------------------------------------------------------
     * SETTER- AND GETTER-METHODS
     ------------------------------------------------------------------------------------------------*/

    @Override
    public void setCurrent(int current) {
        this.current = current;
    }

    @Override
    public void setVoltage(int voltage) {
        this.voltage = voltage;
    }

    @Override
    public int getVoltage() {
        return voltage;
    }

    @Override
    public int getCurrent() {
        return current;
    }

    /*------------------------------------------------------------------------------------------------
     * PACKET CONCATENATION
     ------------------------------------------------------------------------------------------------*/

    @Override
    public void addToArray(byte[] txData, AtomicInteger index) {
        byte byteToWrite;
        /* MSB of voltage (unsigned) */
        byteToWrite = (byte)((voltage >> 8) & 0x000000FF);
        txData[index.getAndIncrement()] = byteToWrite;
        /* LSB of voltage (unsigned) */
        byteToWrite = (byte)(voltage & 0x000000FF);
        txData[index.getAndIncrement()] = byteToWrite;
        /* MSB of current (unsigned) */
        byteToWrite = (byte)((current >> 8) & 0x000000FF);
        txData[index.getAndIncrement()] = byteToWrite;
        /* LSB of current (unsigned) */
        byteToWrite = (byte)(current & 0x000000FF);
        txData[index.getAndIncrement()] = byteToWrite;
    }

    @Override
    public void extract(byte[] packet, AtomicInteger index) {
        // Exactly four bytes are copied, and the shared index moves past them before decoding. If
        // fewer than four bytes remain, copyOfRange pads the copy with zeros.
        UnsignedByteBuffer ubb = new UnsignedByteBuffer (Arrays.copyOfRange(packet, index.get(), index.addAndGet(4)));

        // The read order must match addToArray, voltage first. Each value comes back in the range
        // 0..65535.
        voltage = ubb.getUnsignedShort();
        current = ubb.getUnsignedShort();

    }

}
