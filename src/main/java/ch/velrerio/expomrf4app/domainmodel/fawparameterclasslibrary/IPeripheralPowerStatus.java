/*
 * Contract for the reported on/off state of WiFi and GPS, read from received packets at a shared
 * index.
 */
package ch.velrerio.expomrf4app.domainmodel.fawparameterclasslibrary;

import java.util.concurrent.atomic.AtomicInteger;

public interface IPeripheralPowerStatus {
    void setWifiOn(boolean wifiOn);

    boolean isWifiOn();

    void setGpsOn(boolean gpsOn);

    boolean isGpsOn();

    void extract(byte[] rcv, AtomicInteger index);
}
