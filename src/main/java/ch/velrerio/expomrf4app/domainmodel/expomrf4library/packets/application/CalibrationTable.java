/*
 * Holds one calibration table: a frequency per band, a power value per level, and a grid of raw
 * readings indexed by power level, then band. extract fills the three lists from a byte array in
 * that order, sized by numberOfBands and numberOfPowerLevels, which must be set before it runs.
 * valid becomes true only after a full parse.
 */
package ch.velrerio.expomrf4app.domainmodel.expomrf4library.packets.application;

import ch.velrerio.expomrf4app.util.UnsignedByteBuffer;

import java.util.ArrayList;

public class CalibrationTable {

    private BandMeasurementSetting bandSetting;
    private ArrayList<Long> frequencyVector;
    private int numberOfBands;
    private int numberOfPowerLevels;
    private ArrayList<Double> powerVector;
    /**
     * Outer index is the power level, matching powerVector; inner index is the band, matching
     * frequencyVector.
     */
    private ArrayList<ArrayList<Long>> table;
    private int type;
    private boolean valid;

    public void setBandSetting(BandMeasurementSetting bandSetting) {
        this.bandSetting = bandSetting;
    }

    public void setFrequencyVector(ArrayList<Long> frequencyVector) {
        this.frequencyVector = frequencyVector;
    }

    public void setNumberOfBands(int numberOfBands) {
        this.numberOfBands = numberOfBands;
    }

    public void setNumberOfPowerLevels(int numberOfPowerLevels) {
        this.numberOfPowerLevels = numberOfPowerLevels;
    }

    public void setPowerVector(ArrayList<Double> powerVector) {
        this.powerVector = powerVector;
    }

    public void setTable(ArrayList<ArrayList<Long>> table) {
        this.table = table;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }

    public ArrayList<Long> getFrequencyVector() {
        return frequencyVector;
    }

    public ArrayList<Double> getPowerVector() {
        return powerVector;
    }

    public ArrayList<ArrayList<Long>> getTable() {
        return table;
    }

    public boolean isValid() {
        return valid;
    }

    public int getNumberOfBands() {
        return numberOfBands;
    }

    public int getNumberOfPowerLevels() {
        return numberOfPowerLevels;
    }

    public BandMeasurementSetting getBandSetting() {
        return bandSetting;
    }

    public int getType() {
        return type;
    }

    public void extract(byte[] parameterValue){
        frequencyVector = new ArrayList<Long>();
        powerVector = new ArrayList<Double>();
        table = new ArrayList<>();
        // Cleared first, so a parse that throws part way leaves the table marked invalid with
        // partly filled lists.
        valid = false;
        UnsignedByteBuffer unsignedByteBuffer = new UnsignedByteBuffer(parameterValue);

        for (int i = 0; i < numberOfBands; i++) {
            frequencyVector.add(unsignedByteBuffer.getUnsignedInt());
        }

        for (int i = 0; i < numberOfPowerLevels; i++) {
            // Power is stored as an integer in units of 0.0001, so a stored 12345 becomes 1.2345.
            powerVector.add(unsignedByteBuffer.getUnsignedInt() * 0.0001);
        }

        // Rows are read one power level at a time, each holding one value per band.
        for (int i = 0; i < numberOfPowerLevels; i++) {
            table.add(new ArrayList<Long>());

            for (int j = 0; j < numberOfBands; j++) {
                table.get(i).add(unsignedByteBuffer.getUnsignedInt());
            }
        }
        valid = true;
    }

    /**
     * Builds a new setting holding only bandwidth and LNA state; type is kept on the table itself,
     * not in the setting.
     */
    public void setBandSetting(int bandwidthId, int type, boolean lnaOn) {
        this.bandSetting = new BandMeasurementSetting();
        this.bandSetting.setBandwidth(bandwidthId);
        this.bandSetting.setLnaOn(lnaOn);
        this.type = type;
    }
}
