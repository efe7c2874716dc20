/*
 * Contract for a device name with a fixed field size, written into or read from packets at a
 * shared index.
 */
package ch.velrerio.expomrf4app.domainmodel.fawparameterclasslibrary;

import java.util.concurrent.atomic.AtomicInteger;

public interface IDeviceName {
    void setName(String name);

    int getDeviceNameSize();

    String getName();

    void addToArray(byte[] toSend, AtomicInteger element_index);

    void extract(byte[] rcv, AtomicInteger index);
}
