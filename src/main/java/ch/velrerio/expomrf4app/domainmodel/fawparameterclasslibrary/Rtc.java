package ch.velrerio.expomrf4app.domainmodel.fawparameterclasslibrary;

import java.util.Calendar;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Encapsulates the Real Time Clock (RTC) of FAW bluetooth parameter set
 *
 */
public class Rtc implements IRtc {

    private Date date = new Date(2020, 1, 1);
    private Time time = new Time(0, 0, 0);
    /**
     * Computed once from the initial Date and Time objects. setDate and setTime do not update it,
     * so concatenatePacket always sizes its buffer from these initial lengths.
     */
    private final int length = date.getLength() + time.getLength();
    // datetime wrapper allowing access to java/Android native methods of the Calendar class
    private Calendar dateTime;

    /*------------------------------------------------------------------------------------------------
     * GETTER- AND SETTER-METHODS
     ------------------------------------------------------------------------------------------------*/

    /**
     * Allows to update the Date object.
     * @param date Reference to the new date object which replaces this class' date object.
     */
    @Override
    public void setDate(Date date) {
        this.date = date;
    }

    /**
     * Allows to update the Time object.
     * @param time Reference to the new time object which replaces this class' time object.
     */
    @Override
    public void setTime(Time time) {
        this.time = time;
    }

    /**
     * @return Returns the length of a concatenated packet
     */
    @Override
    public int getLength() {
        return length;
    }

    @Override
    public Date getDate() {
        return date;
    }

    @Override
    public Time getTime() {
        return time;
    }

    @Override
    public Calendar getDateTime() {
        return dateTime;
    }

    /*------------------------------------------------------------------------------------------------
     * CLASS CONSTRUCTOR
     ------------------------------------------------------------------------------------------------*/
    /**
     *  Class constructor
     * ############################################################################################
     * TODO: je nachdem, ob der Date Typ geändert wird, muss diese Funktion neu implementiert werden
     * Evt. die Calendar.set(4x Integer)-Methode über Default-Methoden einbinden
     * ############################################################################################
     */
    public Rtc() {
        this.dateTime = Calendar.getInstance();
        // Months are passed through unconverted, so Date holds Calendar's 0-based month. This
        // matches setDateTime, which stores Calendar.MONTH as it is.
        dateTime.set(date.getYear(), date.getMonth(), date.getDay(), time.getHour(), time.getMinute(), time.getSecond());
    }

    /*------------------------------------------------------------------------------------------------
     * PACKET CONCATENATION METHODS
     * ------------------------------------------------------------------------------------------------*/
    @Override
    public byte[] concatenatePacket() {
        // The buffer holds the date followed by the time. This order must match extractPacket and
        // addToArray.
        byte[] txData = new byte[length];
        AtomicInteger i = new AtomicInteger();

        // add date object to txData
        date.addToArray(txData, i);
        // add time object to txData
        time.addToArray(txData, i);

        return txData;
    }

    @Override
    public void extractPacket(byte[] packet, final AtomicInteger index) {
         // extract Date and Time
        date.extract(packet, index);
        // The time bytes follow the date bytes, so the date must be extracted first to advance the
        // shared index.
        time.extract(packet, index);
        // reset Date and Time instance
        this.dateTime = Calendar.getInstance();
        // clear() drops the milliseconds and other fields that getInstance() filled in. Two
        // packets with the same date and time therefore give equal Calendar values.
        dateTime.clear();
        dateTime.set(date.getYear(), date.getMonth(), date.getDay(), time.getHour(), time.getMinute(), time.getSecond());
    }

    /*------------------------------------------------------------------------------------------------
     * CHAIN CONCATENATION METHOD
     * ------------------------------------------------------------------------------------------------*/

    @Override
    public void addToArray(byte[] txData, AtomicInteger index) {
        date.addToArray(txData, index);
        time.addToArray(txData, index);
    }

    /**
     * Syncs the internal "dateTime" variable and the instance variables of the "Date" and the "Time"
     * object
     * @param cal the new date and time
     */
    @Override
    public void setDateTime(Calendar cal) {
        // The Calendar is kept by reference, but its fields are copied into Date and Time. Later
        // changes to cal show up in getDateTime() but not in the packet fields.
        this.dateTime = cal;
        date.setYear((short) dateTime.get(Calendar.YEAR));
        date.setMonth((byte) dateTime.get(Calendar.MONTH));
        date.setDay((byte) dateTime.get(Calendar.DAY_OF_MONTH));
        // Hours 0..23, and minutes and seconds 0..59, fit in the byte cast unchanged.
        time.setHour((byte) dateTime.get(Calendar.HOUR_OF_DAY));
        time.setMinute((byte) dateTime.get(Calendar.MINUTE));
        time.setSecond((byte) dateTime.get(Calendar.SECOND));
    }
}
