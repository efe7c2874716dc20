/*
 * Contract for an hour-minute-second value with a fixed encoded length. It is written into or read
 * from packets at a shared index.
 */
package ch.velrerio.expomrf4app.domainmodel.fawparameterclasslibrary;

import java.util.concurrent.atomic.AtomicInteger;

public interface ITime {

    int getHour();

    void setHour(int hour);

    int getMinute();

    void setMinute(int minute);

    int getSecond();

    void setSecond(int second);

    int getLength();

    void addToArray(byte[] toSend, AtomicInteger element_index);

    void extract(byte[] rcv, AtomicInteger index);
}
