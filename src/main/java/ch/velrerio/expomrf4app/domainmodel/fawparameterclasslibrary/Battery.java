package ch.velrerio.expomrf4app.domainmodel.fawparameterclasslibrary;

import ch.velrerio.expomrf4app.util.UnsignedByteBuffer;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

public class Battery implements IBattery{
    private int milliVolt;
    private int soc;

    @Override
    public void setMilliVolt(int milliVolt) {
        this.milliVolt = milliVolt;
    }

    @Override
    public void setSoc(int soc) {
        this.soc = soc;
    }

    @Override
    public int getSoc() {
        return soc;
    }

    @Override
    public int getMilliVolt() {
        return milliVolt;
    }

    /**
     * Bundles information about the battery data packet.
     *
     * @param rcv   received data array
     * @param index at which index the received data package starts.
     */
    public void extract(byte[] rcv, AtomicInteger index) {

        // Consumes 4 bytes. The index moves past this block before the fields are read.
        final UnsignedByteBuffer bb = new UnsignedByteBuffer(Arrays.copyOfRange(rcv, index.get(), index.addAndGet(4)));

        // State of charge comes first, then millivolts, each an unsigned 16-bit value from 0 to
        // 65535.
        soc = bb.getUnsignedShort();
        milliVolt = bb.getUnsignedShort();
    }
}
