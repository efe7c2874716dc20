/*
 * Contract for battery state of charge and voltage in millivolts, read from packets at a shared
 * index.
 */
package ch.velrerio.expomrf4app.domainmodel.fawparameterclasslibrary;

import java.util.concurrent.atomic.AtomicInteger;

public interface IBattery {
    void setMilliVolt(int milliVolt);

    void setSoc(int soc);

    int getSoc();

    int getMilliVolt();

    void extract(byte[] rcv, AtomicInteger index);
}
