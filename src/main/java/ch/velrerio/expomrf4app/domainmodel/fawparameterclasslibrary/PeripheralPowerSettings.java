/*
 * Holds two enable flags, GPS and WiFi, and packs them into one byte of an outgoing parameter
 * packet or unpacks them from a received one. addToArray and extract use the same bit layout, GPS
 * in bit 0 and WiFi in bit 1, so a byte written by one is read back unchanged by the other. Both
 * advance the shared index by exactly one, which lets a caller chain this object with other
 * parameter objects over one array.
 */
package ch.velrerio.expomrf4app.domainmodel.fawparameterclasslibrary;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Encapsulates the peripheral power set flags of the FAW bluetooth parameter set.
 */
public class PeripheralPowerSettings implements IPeripheralPowerSettings {

    private boolean enableGps;
    private boolean enableWiFi;

    /*------------------------------------------------------------------------------------------------
     * GETTER & SETTER METHODS
     ------------------------------------------------------------------------------------------------*/
    @Override
    public void setEnableGps(boolean e) {
        enableGps = e;
    }

    @Override
    public void setEnableWiFi(boolean e) {
        enableWiFi = e;
    }

    @Override
    public boolean isEnableGps() {
        return enableGps;
    }

    @Override
    public boolean isEnableWiFi() {
        return enableWiFi;
    }

    /*------------------------------------------------------------------------------------------------
     * PACKET CONCATENATION
     ------------------------------------------------------------------------------------------------*/
    @Override
    public void addToArray(byte[] txArray, AtomicInteger index) {
        // Starting from zero keeps the bits of disabled peripherals cleared: with both flags set
        // the written byte is 0x03, and with only WiFi set it is 0x02.
        byte periphPwrSet = 0;
        if (enableGps)
            periphPwrSet |= GPS_ENABLE__BIT_MASK;
        if (enableWiFi)
            periphPwrSet |= WIFI_ENABLE__BIT_MASK;
        txArray[index.getAndIncrement()] = periphPwrSet;
    }

    @Override
    public void extract(byte[] packet, AtomicInteger index) {
        int input = packet[index.getAndIncrement()];
        enableGps = (input & GPS_ENABLE__BIT_MASK) > 0;
        enableWiFi = (input & WIFI_ENABLE__BIT_MASK) > 0;
    }

    /*------------------------------------------------------------------------------------------------
     * CLASS-SPECIFIC CONSTANTS
     ------------------------------------------------------------------------------------------------*/
    private static final int GPS_ENABLE__BIT_MASK  = 0b00000001;
    private static final int WIFI_ENABLE__BIT_MASK = 0b00000010;
}
