/*
 * Contract for a major.minor version read from packets at a shared index, with a string form.
 */
package ch.velrerio.expomrf4app.domainmodel.fawparameterclasslibrary;

import java.util.concurrent.atomic.AtomicInteger;

public interface IFawVersion {
    void setMajor(int major);

    void setMinor(int minor);

    int getMajor();

    int getMinor();

    void extract(byte[] rcv, AtomicInteger index);

    String getVersionString();
}
