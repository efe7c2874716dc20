/*
 * Contract for one installation options value held as a long and read from packets at a shared
 * index.
 */
package ch.velrerio.expomrf4app.domainmodel.fawparameterclasslibrary;

import java.util.concurrent.atomic.AtomicInteger;

public interface IOptions {
    void setInstallationOptions(long installationOptions);

    long getInstallationOptions();

    void extract(byte[] rcv, AtomicInteger index);
}
