/*
 * Holds one band's reading: the band setting and the raw RMS and peak values decoded from a
 * payload, plus calibrated values and a display name set by other code afterwards. extract decodes
 * only the raw side, so the calibrated values stay 0.0 and the name stays "-" until set.
 */
package ch.velrerio.expomrf4app.domainmodel.expomrf4library.packets.application;

import ch.velrerio.expomrf4app.util.UnsignedByteBuffer;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

public class MeasurementData {

    private BandMeasurementSetting bandMeasurementSetting;
    private double calibratedPeakValue;
    private double calibratedRmsValue;
    private long rawPeakValue;
    private long rawRmsValue;
    private String bandName="-";

    public void setBandMeasurementSetting(BandMeasurementSetting bandMeasurementSetting) {
        this.bandMeasurementSetting = bandMeasurementSetting;
    }

    public void setBandName(String bandName) {
        this.bandName = bandName;
    }

    public void setCalibratedPeakValue(double calibratedPeakValue) {
        this.calibratedPeakValue = calibratedPeakValue;
    }

    public void setCalibratedRmsValue(double calibratedRmsValue) {
        this.calibratedRmsValue = calibratedRmsValue;
    }

    public void setRawPeakValue(long rawPeakValue) {
        this.rawPeakValue = rawPeakValue;
    }

    public void setRawRmsValue(long rawRmsValue) {
        this.rawRmsValue = rawRmsValue;
    }

    public BandMeasurementSetting getBandMeasurementSetting() {
        return bandMeasurementSetting;
    }

    public String getBandName() {
        return bandName;
    }

    public long getRawRmsValue() {
        return rawRmsValue;
    }

    public long getRawPeakValue() {
        return rawPeakValue;
    }

    public double getCalibratedRmsValue() {
        return calibratedRmsValue;
    }

    public double getCalibratedPeakValue() {
        return calibratedPeakValue;
    }

    public void extract(byte[] payload){
        bandMeasurementSetting = new BandMeasurementSetting();
        // The setting is parsed from offset 0 with a throwaway position counter, so the number of
        // bytes it consumes is not carried forward.
        bandMeasurementSetting.extract(payload, new AtomicInteger(0));
        // Raw values are read from the fixed offset 8, RMS first and then peak, whatever the
        // setting's parse consumed; a payload shorter than 8 bytes makes copyOfRange throw.
        UnsignedByteBuffer unsignedByteBuffer = new UnsignedByteBuffer(Arrays.copyOfRange(payload, 8, payload.length));
        rawRmsValue = unsignedByteBuffer.getUnsignedInt();
        rawPeakValue = unsignedByteBuffer.getUnsignedInt();
    }

}
