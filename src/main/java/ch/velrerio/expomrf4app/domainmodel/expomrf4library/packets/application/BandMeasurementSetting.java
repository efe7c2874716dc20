/*
 * Holds one frequency band's measurement configuration and converts it to and from an 8-byte wire
 * record. extract reads a record at a cursor shared with the caller, advances that cursor, and
 * then derives sensitivity from the LNA and attenuation bits. concatenate writes the record back,
 * but first lets sensitivity overwrite those bits. Sensitivity is therefore the setting that wins
 * on write, and the LNA and attenuation setters only matter until the next concatenate.
 */
package ch.velrerio.expomrf4app.domainmodel.expomrf4library.packets.application;

import ch.velrerio.expomrf4app.util.UnsignedByteBuffer;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

@SuppressWarnings("unused")
public class BandMeasurementSetting
{
    public static final int BANDWIDTH_35MHZ = 0x00;
    public static final int BANDWIDTH_75MHZ = 0x01;
    public static final int BANDWIDTH_100MHZ = 0x02;
    public static final int NO_ATTENUATION = 0x00;
    public static final int ATTENUATION_6DB = 0x01;
    public static final int ATTENUATION_12DB = 0x02;
    public static final int ATTENUATION_18DB = 0x03;

    /**
     * Each sensitivity maps to one LNA/attenuation pair on the wire: 6 V/m is LNA on with
     * attenuation 0, 20 V/m is LNA off with 0, and 50 V/m is LNA off with 3.
     */
    public enum SENSITIVITY
    {
        SENSITIVITY_6(6, "6 V/m"),
        SENSITIVITY_20(20, "20 V/m"),
        SENSITIVITY_50(50, "50 V/m");

        public final int value;
        public final String name;

        SENSITIVITY(int value, String name)
        {
            this.value = value;
            this.name = name;
        }
    }
    /**
     * Record size in bytes: an unsigned 32-bit center frequency, then one byte each for bandwidth,
     * LNA/attenuation (bit 0 LNA, bits 1–2 attenuation), inactive-antenna flags (bits 0–3 for
     * antennas 1–4) and over-range (bit 0).
     */
    private static final int length = 8;

    private long centerFrequency;
    private int bandwidth;
    private boolean lnaOn;
    private int attenuation;
    private boolean overRange;

    private boolean ant1Inactive;
    private boolean ant2Inactive;
    private boolean ant3Inactive;
    private boolean ant4Inactive;

    private SENSITIVITY sensitivity = SENSITIVITY.SENSITIVITY_6;

    public void setAnt1Inactive(boolean ant1Inactive)
    {
        this.ant1Inactive = ant1Inactive;
    }

    public void setAnt2Inactive(boolean ant2Inactive)
    {
        this.ant2Inactive = ant2Inactive;
    }

    public void setAnt3Inactive(boolean ant3Inactive)
    {
        this.ant3Inactive = ant3Inactive;
    }

    public void setAnt4Inactive(boolean ant4Inactive)
    {
        this.ant4Inactive = ant4Inactive;
    }

    public void setAttenuation(int attenuation)
    {
        this.attenuation = attenuation;
    }

    public void setBandwidth(int bandwidth)
    {
        this.bandwidth = bandwidth;
    }

    public void setCenterFrequency(long centerFrequency)
    {
        this.centerFrequency = centerFrequency;
    }

    public void setLnaOn(boolean lnaOn)
    {
        this.lnaOn = lnaOn;
    }

    public void setOverRange(boolean overRange)
    {
        this.overRange = overRange;
    }

    public void setSensitivity(SENSITIVITY sensitivity)
    {
        this.sensitivity = sensitivity;
    }

    public long getCenterFrequency()
    {
        return centerFrequency;
    }

    public int getBandwidth()
    {
        return bandwidth;
    }

    public boolean isLnaOn()
    {
        return lnaOn;
    }

    public int getAttenuation()
    {
        return attenuation;
    }

    public boolean isOverRange()
    {
        return overRange;
    }

    public boolean isAnt1Inactive()
    {
        return ant1Inactive;
    }

    public boolean isAnt2Inactive()
    {
        return ant2Inactive;
    }

    public boolean isAnt3Inactive()
    {
        return ant3Inactive;
    }

    public boolean isAnt4Inactive()
    {
        return ant4Inactive;
    }

    public SENSITIVITY getSensitivity()
    {
        return sensitivity;
    }

    public void extract(byte[] packet, AtomicInteger index)
    {
        // get() is evaluated before addAndGet, so the copy spans index to index+8 and the caller's
        // cursor ends just past this record. copyOfRange pads with zeros if the packet ends inside
        // the record, and throws if index is already past the end.
        UnsignedByteBuffer buffer = new UnsignedByteBuffer(Arrays.copyOfRange(packet, index.get(), index.addAndGet(length)));
        centerFrequency = buffer.getUnsignedInt();
        bandwidth = buffer.getUnsignedByte();
        short lna = buffer.getUnsignedByte();
        lnaOn = (lna & 0x01) > 0;
        // Example: an LNA byte of 0x07 gives lnaOn true and attenuation 3; bits above bit 2 are
        // ignored.
        attenuation = (lna >> 1) & 0x03;
        short antennas = buffer.getUnsignedByte();
        ant1Inactive = (antennas & 0x01) > 0;
        ant2Inactive = ((antennas >> 1) & 0x01) > 0;
        ant3Inactive = ((antennas >> 2) & 0x01) > 0;
        ant4Inactive = ((antennas >> 3) & 0x01) > 0;
        short range = buffer.getUnsignedByte();
        overRange = (range & 0x01) > 0;

        // Only three bit combinations map to a sensitivity. Any other combination (LNA on with
        // attenuation 1–3, or LNA off with 1 or 2) keeps the previous value, which is
        // SENSITIVITY_6 on a new object.
        if(!lnaOn)
        {
            if(attenuation == 0) sensitivity = SENSITIVITY.SENSITIVITY_20;
            else if(attenuation == 3) sensitivity = SENSITIVITY.SENSITIVITY_50;
        }
        else
        {
            if(attenuation == 0) sensitivity = SENSITIVITY.SENSITIVITY_6;
        }
    }

    public byte[] concatenate()
    {
        UnsignedByteBuffer buffer = new UnsignedByteBuffer(length);

        buffer.putUnsignedInt(centerFrequency);
        buffer.putUnsignedByte(bandwidth);

        // Sensitivity rewrites the lnaOn and attenuation fields before encoding, so values set
        // through their setters or read by extract are replaced. Anything other than 20 or 50 V/m,
        // including null, encodes as LNA on with attenuation 0.
        if(sensitivity == SENSITIVITY.SENSITIVITY_20)
        {
            lnaOn = false;
            attenuation = 0;
        }
        else if(sensitivity == SENSITIVITY.SENSITIVITY_50)
        {
            lnaOn = false;
            attenuation = 3;
        }
        else
        {
            lnaOn = true;
            attenuation = 0;
        }

        byte lna = (byte)(lnaOn ? 0x01 : 0x00);
        // Attenuation is 0 or 3 at this point, so the shift stays within bits 1–2: SENSITIVITY_50
        // gives 0x00 | 0x06 = 0x06, and SENSITIVITY_6 gives 0x01.
        lna |= attenuation << 1;
        buffer.putUnsignedByte(lna);
        // Example: antennas 2 and 4 inactive give 0x02 | 0x08 = 0x0A, the same bits extract
        // decodes.
        byte antennas = 0;
        antennas |= ant1Inactive ? 0x01 : 0x00;
        antennas |= ant2Inactive ? 0x02 : 0x00;
        antennas |= ant3Inactive ? 0x04 : 0x00;
        antennas |= ant4Inactive ? 0x08 : 0x00;
        buffer.putUnsignedByte(antennas);
        byte range = (byte)(overRange ? 0x01 : 0x00);
        buffer.putUnsignedByte(range);

        return buffer.array();
    }

    /**
     * Counts the inactive flags that are clear, so the result is 0 to 4; a flags byte of 0x0A
     * yields 2.
     */
    public int getNumberOfActiveAntennas()
    {
        int activeAntennas = 0;
        activeAntennas += ant1Inactive ? 0 : 1;
        activeAntennas += ant2Inactive ? 0 : 1;
        activeAntennas += ant3Inactive ? 0 : 1;
        activeAntennas += ant4Inactive ? 0 : 1;
        return activeAntennas;
    }
}
