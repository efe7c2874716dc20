/*
 * Contract for a voltage and current pair that can be written into outgoing packets or read from
 * received ones.
 */
package ch.velrerio.expomrf4app.domainmodel.fawparameterclasslibrary;

import java.util.concurrent.atomic.AtomicInteger;

public interface IPowerSettings {
    void setVoltage(int voltage);

    void setCurrent(int current);

    int getVoltage();

    int getCurrent();

    void addToArray(byte[] toSend, AtomicInteger element_index);

    void extract(byte[] rcv, AtomicInteger index);
}
