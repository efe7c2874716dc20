/*
 * Contract for USB state flags (plug connected, switch open, charge MCU) read from received
 * packets at a shared index.
 */
package ch.velrerio.expomrf4app.domainmodel.fawparameterclasslibrary;

import java.util.concurrent.atomic.AtomicInteger;

public interface IUsb {
    void setPlugConnected(boolean plugConnected);

    void setSwitchOpen(boolean switchOpen);

    boolean isPlugConnected();

    boolean isSwitchOpen();

    boolean isChargeMcu();

    void setChargeMcu(boolean chargeMcu);

    void extract(byte[] rcv, AtomicInteger index);
}
