/*
 * Decodes one status byte of a received packet into GPS and WiFi power-on flags, which the setters
 * and getters then expose. extract reads the byte at the current offset and tests bit 0 for GPS
 * and bit 1 for WiFi. It then advances the offset by one, so the next parser in the chain starts
 * on the following byte.
 */
package ch.velrerio.expomrf4app.domainmodel.fawparameterclasslibrary;

import java.util.concurrent.atomic.AtomicInteger;

public class PeripheralPowerStatus implements IPeripheralPowerStatus {
    /*------------------------------------------------------------------------------------------------
     * INSTANCE VARIABLES
     ------------------------------------------------------------------------------------------------*/
    private boolean gpsOn;
    private boolean wifiOn;

    /*------------------------------------------------------------------------------------------------
     * GETTER AND SETTER METHODS
     ------------------------------------------------------------------------------------------------*/

    @Override
    public void setGpsOn(boolean gpsOn) {
        this.gpsOn = gpsOn;
    }

    @Override
    public void setWifiOn(boolean wifiOn) {
        this.wifiOn = wifiOn;
    }

    @Override
    public boolean isGpsOn() {
        return gpsOn;
    }

    @Override
    public boolean isWifiOn() {
        return wifiOn;
    }

    /*------------------------------------------------------------------------------------------------
     * EXTRACTION METHODS
     ------------------------------------------------------------------------------------------------*/

    @Override
    public void extract(byte[] rxData, AtomicInteger offSet) {
        int inData;


        // Masking with 0xFF gives the unsigned value 0..255 of the signed byte. For the byte 0x03
        // both flags become true, and for 0x02 only wifiOn does.
        inData = 0x000000FF & rxData[offSet.get()];

        gpsOn = (inData & GPS_ENABLE__BIT_MASK) > 0;
        wifiOn = (inData & WIFI_ENABLE__BIT_MASK) > 0;
        offSet.getAndAdd(1); // update offset for next parsers
    }

    /*------------------------------------------------------------------------------------------------
     * CONSTANTS
     ------------------------------------------------------------------------------------------------*/
    private static final int GPS_ENABLE__BIT_MASK  = 0x00000001;
    private static final int WIFI_ENABLE__BIT_MASK = 0x00000002;

}
