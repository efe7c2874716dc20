/*
 * Holds a version number with a major and a minor part, set either through the setters or by
 * extract, which reads both from received bytes at a shared index and moves that index forward.
 * getVersionString joins the two parts with a dot.
 */
package ch.velrerio.expomrf4app.domainmodel.fawparameterclasslibrary;

import ch.velrerio.expomrf4app.util.UnsignedByteBuffer;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

public class FawVersion implements IFawVersion {
    private int major;
    private int minor;

    @Override
    public void setMajor(int major) {
        this.major = major;
    }

    @Override
    public void setMinor(int minor) {
        this.minor = minor;
    }

    @Override
    public int getMajor() {
        return major;
    }

    @Override
    public int getMinor() {
        return minor;
    }

    @Override
    public void extract(byte[] rcv, AtomicInteger index) {

        // Consumes 4 bytes: major, then minor, each an unsigned 16-bit value.
        final UnsignedByteBuffer bb = new UnsignedByteBuffer(Arrays.copyOfRange(rcv, index.get(), index.addAndGet(4)));

        // The shared index was moved past both fields before reading, so the caller's next read
        // starts right after them.
        major = bb.getUnsignedShort();
        minor = bb.getUnsignedShort();
    }

    @Override
    public String getVersionString() {
        // Major 3 and minor 3 give "3.3". The minor part is not padded, so minor 10 gives "3.10".
        return major + "." + minor;
    }
}
