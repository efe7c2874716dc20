/*
 * Holds a single installation options value read as 4 bytes from a received packet.
 */
package ch.velrerio.expomrf4app.domainmodel.fawparameterclasslibrary;

import ch.velrerio.expomrf4app.util.UnsignedByteBuffer;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

public class Options implements IOptions{



    private long installationOptions;

    @Override
    public void setInstallationOptions(long installationOptions) {
        this.installationOptions = installationOptions;
    }

    @Override
    public long getInstallationOptions() {
        return installationOptions;
    }

    @Override
    public void extract(byte[] rcv, AtomicInteger index) {

        // The index advances by 4 before the value is read, so the caller's cursor moves even if
        // reading fails. If rcv ends early, copyOfRange fills the missing bytes with zeros.
        final UnsignedByteBuffer bb = new UnsignedByteBuffer(Arrays.copyOfRange(rcv, index.get(), index.addAndGet(4)));

        // The value is stored in a long field, wide enough for any 32-bit unsigned value.
        this.installationOptions = bb.getUnsignedInt();

    }
}
