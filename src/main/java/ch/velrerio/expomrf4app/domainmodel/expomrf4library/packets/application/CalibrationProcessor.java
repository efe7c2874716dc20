/*
 * Converts a raw detector reading into a calibrated value using a calibration table chosen by
 * bandwidth, type and LNA state. calibrate runs the steps in a fixed order: pick the table, find
 * the frequency column, find the power-level row, interpolate between power levels, interpolate
 * between neighbouring frequencies, then scale by attenuation. Each step leaves its result in
 * instance fields that later steps read, so calling a step alone or out of order works on stale or
 * default values.
 */
package ch.velrerio.expomrf4app.domainmodel.expomrf4library.packets.application;

public class CalibrationProcessor {

    private CalibrationDataSet calibrationDataSet;
    private CalibrationTable table;
    private int indexFreq;
    private int indexPowerLevel2;
    /**
     * Distance from the requested frequency up to the tabulated frequency at indexFreq; zero means
     * no interpolation between columns.
     */
    private double deltaFrequency;
    private double calibratedValue;
    private long rawData;
    private int rawDataType;

    public CalibrationDataSet getCalibrationDataSet() {
        return calibrationDataSet;
    }

    public void setCalibrationDataSet(CalibrationDataSet calibrationDataSet) {
        this.calibrationDataSet = calibrationDataSet;
    }

    public CalibrationTable getTable() {
        return table;
    }

    public int getIndexFreq() {
        return indexFreq;
    }

    public int getIndexPowerLevel2() {
        return indexPowerLevel2;
    }

    public double getDeltaFrequency() {
        return deltaFrequency;
    }

    public double getCalibratedValue() {
        return calibratedValue;
    }

    public long getRawData() {
        return rawData;
    }

    public int getRawDataType() {
        return rawDataType;
    }

    /**
     * Despite the getter-style name, this stores the table looked up for the given settings
     * instead of returning it.
     */
    public void getTable(int bandwidthId, int type, boolean lnaOn){
        this.table = calibrationDataSet.getCalibrationTableFromBandSettings(bandwidthId, type, lnaOn);

    }

    public void getCorrectFrequency(long frequency){
        indexFreq = 0;
        deltaFrequency = 0;

        // Picks the first band whose frequency is >= the request: with frequencies 100, 200, 300
        // and a request of 150, indexFreq is 1 and deltaFrequency 50. A request above every entry
        // leaves indexFreq at the last band with delta 0.
        for(int i = 0; i < table.getNumberOfBands();i++) {
            indexFreq = i;
            if(table.getFrequencyVector().get(i) < frequency) continue;

            if(indexFreq == 0){
                deltaFrequency = 0;
            }else{
                deltaFrequency = table.getFrequencyVector().get(indexFreq) - frequency;
            }
            break;
        }
    }

    public void getPowerLevel(long rawData){
        this.rawData = rawData;

        indexPowerLevel2 = 0;
        // In column indexFreq, finds the first power-level row whose value is >= rawData, or the
        // last row if none is.
        for(int i = 0; i < table.getNumberOfPowerLevels();i++) {
            indexPowerLevel2 = i;
            if(table.getTable().get(i).get(indexFreq) < this.rawData) continue;
            break;
        }
    }

    public void interpolateBetweenPowerLevels(int dataType){
        this.rawDataType = dataType;

        if(rawData >= table.getTable().get(table.getNumberOfPowerLevels()-1).get(indexFreq)){                 //if Raw >= (valueMax at correct Freq)

            calibratedValue = table.getPowerVector().get(table.getNumberOfPowerLevels()-1);

        }else if(rawData > table.getTable().get(0).get(indexFreq)){                    // if valuemin at correct Freq < Raw < valuemax at correct Freq

            double delta_Dbm;
            double delta_Raw1;
            double delta_Raw2;
            double VMHigh;
            double VMLow;

            // This branch has row 0 below rawData, so indexPowerLevel2 is at least 1 and
            // delta_Raw1 is not negative.
            delta_Raw1 = table.getTable().get(indexPowerLevel2).get(indexFreq) - rawData;

            if(delta_Raw1 == 0){                                //if table value at correct Frequency = Raw

                calibratedValue = table.getPowerVector().get(indexPowerLevel2);

            }else{                                                      //if Raw not in the list

                delta_Raw2 = table.getTable().get(indexPowerLevel2).get(indexFreq) - table.getTable().get(indexPowerLevel2-1).get(indexFreq);
                VMLow = table.getPowerVector().get(indexPowerLevel2-1);
                VMHigh = table.getPowerVector().get(indexPowerLevel2);

                // Example: bracketing rows 100 and 200 with powers 1.0 and 2.0 and raw 150 give a
                // ratio of 0.5; linear yields 1.5, square-root about 1.29. Any data type other
                // than 0 is linear.
                if(rawDataType == 0){           // square-root interpolation

                    delta_Dbm = VMHigh - Math.sqrt(delta_Raw1 / delta_Raw2) * (VMHigh - VMLow);
                    calibratedValue = delta_Dbm;
                }else{                                                  // linear interpolation

                    delta_Dbm = VMHigh - (delta_Raw1 / delta_Raw2) * (VMHigh - VMLow);
                    calibratedValue = delta_Dbm;
                }
            }
        }else{                                              //if Raw <= valuemin at correct Frequency

            calibratedValue = table.getPowerVector().get(0);
        }
    }

    public void interpolateBetweenFrequencies(){
        // A non-zero delta only arises when indexFreq >= 1, so column indexFreq-1 exists. The row
        // search and interpolation are redone on that lower column to get vm1, using rawData and
        // rawDataType stored by the earlier steps.
        if (deltaFrequency != 0) {

            double delta_Dbm;
            double vm1;
            int indexPowerLevel1;

            indexPowerLevel1 = 0;
            for(int i = 0; i < table.getNumberOfPowerLevels();i++) {
                indexPowerLevel1 = i;
                if(table.getTable().get(i).get(indexFreq-1) < rawData) continue;
                break;
            }

            if(rawData >= table.getTable().get(table.getNumberOfPowerLevels()-1).get(indexFreq-1)){       //if Raw >= (valuemax at correct Freq - 1)
                vm1 = table.getPowerVector().get(table.getNumberOfPowerLevels()-1);

            }else if(rawData > table.getTable().get(0).get(indexFreq-1)){                                 //if valuemin at correct Freq - 1 < Raw < valuemax at correct Freq - 1
                double delta_Raw1;
                double delta_Raw2;
                double vmLow;
                double vmHigh;

                delta_Raw1 = table.getTable().get(indexPowerLevel1).get(indexFreq-1) - rawData;

                if(delta_Raw1 == 0){                            //if table value at correct frequency - 1 equal Raw

                    vm1= table.getPowerVector().get(indexPowerLevel1);
                }else{                                              //if Raw in not in the list

                    delta_Raw2 = table.getTable().get(indexPowerLevel1).get(indexFreq-1) - table.getTable().get(indexPowerLevel1-1).get(indexFreq-1);
                    vmLow = table.getPowerVector().get(indexPowerLevel1-1);
                    vmHigh = table.getPowerVector().get(indexPowerLevel1);

                    if(rawDataType == 0){

                        delta_Dbm = vmHigh - Math.sqrt(delta_Raw1 / delta_Raw2) * (vmHigh - vmLow);
                        vm1 = delta_Dbm;
                    }else{

                        delta_Dbm = vmHigh - (delta_Raw1 / delta_Raw2) * (vmHigh - vmLow);
                        vm1 = delta_Dbm;
                    }
                }
            }else{                                      //if Raw <= valuemin at correct Freq - 1

                vm1 = table.getPowerVector().get(0);
            }

            // Linear blend between the two columns: with columns at 100 and 200, a request of 150,
            // 3.0 at the upper column and vm1 1.0, the result is 3 - 2*0.5 = 2.0.
            double deltaf = table.getFrequencyVector().get(indexFreq) - table.getFrequencyVector().get(indexFreq-1);
            calibratedValue = calibratedValue - (calibratedValue - vm1) * (deltaFrequency / deltaf);
        }
    }

    public void addAttenuationOffset(int attenuationId) throws Exception{
        // Ids 1 to 3 scale the value by 2, 4 and 8; id 0 leaves it unchanged, and any other id
        // throws without changing it.
        switch (attenuationId){
            case 0:

                break;
            case 1:
                calibratedValue = calibratedValue*2;

                break;
            case 2:
                calibratedValue = calibratedValue*4;

                break;
            case 3:
                calibratedValue = calibratedValue*8;
                break;
            default:
                throw new Exception("Calibration Processor: Invalid attenuation id");
        }
    }

    /**
     * The same dataType selects both the table type and the interpolation shape. If the lookup
     * yields a null table, getCorrectFrequency fails with a NullPointerException.
     */
    public void calibrate(CalibrationDataSet calibrationDataSet, int dataType, long rawData, long frequency, int bandwidthId, boolean lnaOn, int attenuationId) throws Exception {
        this.calibrationDataSet = calibrationDataSet;
        getTable(bandwidthId, dataType, lnaOn);
        getCorrectFrequency(frequency);
        getPowerLevel(rawData);
        interpolateBetweenPowerLevels(dataType);
        interpolateBetweenFrequencies();
        addAttenuationOffset(attenuationId);
    }
}
