/*
 * Contract for WiFi and GPS power enable switches that can be written into outgoing packets or
 * read from received ones.
 */
package ch.velrerio.expomrf4app.domainmodel.fawparameterclasslibrary;

import java.util.concurrent.atomic.AtomicInteger;

public interface IPeripheralPowerSettings {
    void setEnableWiFi(boolean enableWiFi);

    void setEnableGps(boolean enableGps);

    boolean isEnableWiFi();

    boolean isEnableGps();

    void addToArray(byte[] toSend, AtomicInteger index);

    void extract(byte[] rcv, AtomicInteger index);
}
