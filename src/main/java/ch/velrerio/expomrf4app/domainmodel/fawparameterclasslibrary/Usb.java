/*
 * Decodes one received byte of USB power flags into three booleans: plug connected in bit 0, MCU
 * charging in bit 1 and switch open in bit 2. extract consumes exactly one byte and advances the
 * shared index, so further parsers continue after it. The setters let the flags be set directly,
 * and the getters expose them.
 */
package ch.velrerio.expomrf4app.domainmodel.fawparameterclasslibrary;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Custom parameter class which encapsulates the flags of the power supply for USB on the
 * FAW-Platform
 */
public class Usb implements IUsb {

    /*------------------------------------------------------------------------------------------------
     * INSTANCE VARIABLES
     ------------------------------------------------------------------------------------------------*/
    private boolean plugConnected;
    private boolean chargeMcu;
    private boolean switchOpen;

    /*------------------------------------------------------------------------------------------------
     * GETTER AND SETTER METHODS
     ------------------------------------------------------------------------------------------------*/

    @Override
    public void setChargeMcu(boolean chargeMcu) {
        this.chargeMcu = chargeMcu;
    }

    @Override
    public void setPlugConnected(boolean plugConnected) {
        this.plugConnected = plugConnected;
    }

    @Override
    public void setSwitchOpen(boolean switchOpen) {
        this.switchOpen = switchOpen;
    }

    @Override
    public boolean isPlugConnected() {
        return plugConnected;
    }

    @Override
    public boolean isChargeMcu() {
        return chargeMcu;
    }

    @Override
    public boolean isSwitchOpen() {
        return switchOpen;
    }

    /*------------------------------------------------------------------------------------------------
     * EXTRACTION METHOD
     ------------------------------------------------------------------------------------------------*/

    @Override
    public void extract(byte[] packet, AtomicInteger index) {
        int inData;

        // Masking with 0xFF yields the unsigned value of the byte, so sign extension cannot add
        // extra set bits. Bits above bit 2 are ignored.
        inData = packet[index.getAndIncrement()] & 0x000000FF;

        // Each flag is true when its bit is set: for the byte 0x05, plugConnected and switchOpen
        // become true while chargeMcu stays false.
        plugConnected   = (inData & PLUG_CONNECTED__BIT_MASK) > 0;
        chargeMcu       = (inData & CHARGE_MCU__BIT_MASK) > 0;
        switchOpen      = (inData & SWITCH_OPEN__BIT_MASK) > 0;

    }

    /*------------------------------------------------------------------------------------------------
     * CONSTANTS
     ------------------------------------------------------------------------------------------------*/
    private static final int PLUG_CONNECTED__BIT_MASK = 0x00000001;
    private static final int CHARGE_MCU__BIT_MASK     = 0x00000002;
    private static final int SWITCH_OPEN__BIT_MASK    = 0x00000004;
}
