/*
 * Contract for GPS state: error and power flags, fix type and quality, satellite count, and
 * position, altitude, hdop and speed as strings. There are two packet readers, one for a status
 * block and one for a full data block. Both read at a shared index.
 */
package ch.velrerio.expomrf4app.domainmodel.fawparameterclasslibrary;

import java.util.concurrent.atomic.AtomicInteger;

public interface IGps {
    void setAltitude(String altitude);

    void setErrorOccurred(boolean errorOccurred);

    void setGpsFixQuality(int gpsFixQuality);

    void setGpsFixType(int gpsFixType);

    void setHdop(String hdop);

    void setLatitude(String latitude);

    void setLongitude(String longitude);

    void setNumberOfSatellites(int numberOfSatellites);

    void setPowerIsOn(boolean PowerIsOn);

    void setSpeed(String speed);

    boolean isPowerIsOn();

    boolean isErrorOccurred();

    int getGpsFixType();

    int getGpsFixQuality();

    int getNumberOfSatellites();

    String getLatitude();

    String getLongitude();

    String getAltitude();

    String getHdop();

    String getSpeed();

    void extractStatusPacket(byte[] rcv, AtomicInteger index);

    void extractFromGpsData(byte[] rcv, AtomicInteger index);
}
