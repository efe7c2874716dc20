/*
 * Contract for a clock value kept as separate Date and Time parts, settable and readable as a
 * Calendar. It can be written into or read from packets at a shared index, or returned as its own
 * byte array.
 */
package ch.velrerio.expomrf4app.domainmodel.fawparameterclasslibrary;

import java.util.Calendar;
import java.util.concurrent.atomic.AtomicInteger;

public interface IRtc {

    int getLength();

    Date getDate();

    void setDate(Date date);

    Time getTime();

    void setTime(Time time);

    void setDateTime(Calendar dateTime);

    Calendar getDateTime();

    void addToArray(byte[] toSend, AtomicInteger element_index);

    void extractPacket(byte[] rcv, AtomicInteger index);

    byte[] concatenatePacket();
}
