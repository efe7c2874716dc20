/*
 * Contract for a year-month-day value that can be written to or read from packets at a shared
 * index and formatted as text.
 */
package ch.velrerio.expomrf4app.domainmodel.fawparameterclasslibrary;

import java.util.concurrent.atomic.AtomicInteger;

public interface IDate {
    void setDay(int day);

    void setMonth(int month);

    void setYear(int year);

    int getLength();

    int getYear();

    int getMonth();

    int getDay();

    void addToArray(byte[] toSend, AtomicInteger element_index);

    void extract(byte[] rcv, AtomicInteger index);

    String getDateString();
}
