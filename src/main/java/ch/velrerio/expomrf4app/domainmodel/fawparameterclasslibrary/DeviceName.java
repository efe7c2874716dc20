/*
 * Holds a device name and maps it to and from a fixed 64-byte, zero-padded field in packets. Both
 * directions advance the shared index by exactly 64.
 */
package ch.velrerio.expomrf4app.domainmodel.fawparameterclasslibrary;

import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

public class DeviceName implements IDeviceName{

    private final int deviceNameSize;
    private String name;

    @Override
    public void setName(String name) {
        this.name = name;
    }

    public DeviceName() {
        deviceNameSize = 64;
        name = "";
    }

    @Override
    public int getDeviceNameSize() {
        return deviceNameSize;
    }

    @Override
    public String getName() {
        return name;
    }

    public void addToArray(byte[] toSend, AtomicInteger element_index) {
        // Uses the platform default charset. Bytes beyond 64 are cut off, and shorter names are
        // zero-filled, so "Box1" becomes 4 bytes plus 60 zeros.
        byte[] data = name.getBytes();

        for (int i = 0; i < deviceNameSize; i++) {
            if(i < data.length)
            {
                toSend[element_index.getAndIncrement()] = data[i];
            }else
            {
                toSend[element_index.getAndIncrement()] = 0;
            }
        }
    }

    @Override
    public void extract(byte[] rcv, AtomicInteger index) {

        int counter = index.get();

        // Stops at the first zero byte or after 64 bytes. The index still moves a full 64
        // afterwards, so the next field's position does not depend on the name length.
        while ((counter < index.get()+deviceNameSize)) {
            if(rcv[counter] == 0)
            {
                break;
            }
            counter ++;
        }
        name = new String(Arrays.copyOfRange(rcv, index.get(), counter), Charset.defaultCharset());
        index.getAndAdd(deviceNameSize);
    }
}
