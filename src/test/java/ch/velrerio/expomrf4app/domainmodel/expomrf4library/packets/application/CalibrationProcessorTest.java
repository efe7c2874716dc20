package ch.velrerio.expomrf4app.domainmodel.expomrf4library.packets.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;

public class CalibrationProcessorTest {

    private static final int RMS = 0;
    private static final int PEAK = 1;
    private static final int BW = BandMeasurementSetting.BANDWIDTH_35MHZ;

    /** Two frequency columns (100, 200) and three power levels (1, 2, 3); rows rise with level. */
    private static CalibrationTable table(int type, boolean lnaOn, int bandwidth, double powerScale) {
        CalibrationTable t = new CalibrationTable();
        t.setBandSetting(bandwidth, type, lnaOn);
        t.setNumberOfBands(2);
        t.setNumberOfPowerLevels(3);
        t.setFrequencyVector(new ArrayList<>(Arrays.asList(100L, 200L)));
        t.setPowerVector(new ArrayList<>(Arrays.asList(1.0 * powerScale, 2.0 * powerScale, 3.0 * powerScale)));
        ArrayList<ArrayList<Long>> rows = new ArrayList<>();
        rows.add(new ArrayList<>(Arrays.asList(100L, 200L)));
        rows.add(new ArrayList<>(Arrays.asList(200L, 400L)));
        rows.add(new ArrayList<>(Arrays.asList(300L, 600L)));
        t.setTable(rows);
        t.setValid(true);
        return t;
    }

    /** The wanted tables sit behind decoys that differ only in LNA state or bandwidth. */
    private static final CalibrationDataSet SET = new CalibrationDataSet();
    static {
        SET.addCalibrationTable(table(RMS, true, BW, 100));
        SET.addCalibrationTable(table(PEAK, true, BW, 100));
        SET.addCalibrationTable(table(RMS, false, BandMeasurementSetting.BANDWIDTH_100MHZ, 100));
        SET.addCalibrationTable(table(PEAK, false, BandMeasurementSetting.BANDWIDTH_100MHZ, 100));
        SET.addCalibrationTable(table(RMS, false, BW, 1));
        SET.addCalibrationTable(table(PEAK, false, BW, 1));
    }

    private static double calibrate(int type, long raw, long frequency, int attenuationId) throws Exception {
        CalibrationProcessor processor = new CalibrationProcessor();
        processor.calibrate(SET, type, raw, frequency, BW, false, attenuationId);
        return processor.getCalibratedValue();
    }

    private static double calibrate(int type, long raw, long frequency) throws Exception {
        return calibrate(type, raw, frequency, BandMeasurementSetting.NO_ATTENUATION);
    }

    @Test
    public void interpolatesAlongPowerBySquareRootForRmsAndLinearlyForPeakAndClampsAtTheEnds() throws Exception {
        // Column 100: raw 175 lies 25/100 below row 200 (power 2), above row 100 (power 1).
        assertEquals(1.5, calibrate(RMS, 175, 100), 1e-9);   // 2 - sqrt(0.25)
        assertEquals(1.75, calibrate(PEAK, 175, 100), 1e-9); // 2 - 0.25
        assertEquals(2.0, calibrate(RMS, 200, 100), 1e-9);   // exactly on a row
        assertEquals(1.0, calibrate(RMS, 50, 100), 1e-9);    // below the lowest row
        assertEquals(3.0, calibrate(PEAK, 300, 100), 1e-9);  // on the highest row
        assertEquals(3.0, calibrate(PEAK, 10_000, 100), 1e-9);
    }

    @Test
    public void interpolatesBetweenFrequencyColumnsAndUsesTheEdgeColumnOutsideThem() throws Exception {
        // raw 250: column 200 gives 2 - 150/200 = 1.25 (linear), column 100 gives 3 - 50/100 = 2.5.
        // 175 is a quarter of the way down from 200, so 1.25 + 0.25 * (2.5 - 1.25).
        assertEquals(1.5625, calibrate(PEAK, 250, 175), 1e-9);
        // Same by square root: 2 - sqrt(0.75) and 3 - sqrt(0.5), blended the same way.
        assertEquals(1.4237042, calibrate(RMS, 250, 175), 1e-6);
        // raw 350 is above column 100's top row (power 3); column 200 gives 1.75; halfway.
        assertEquals(2.375, calibrate(PEAK, 350, 150), 1e-9);
        assertEquals(2.5, calibrate(PEAK, 250, 50), 1e-9);    // below the first column
        assertEquals(1.25, calibrate(PEAK, 250, 500), 1e-9);  // above the last column
    }

    @Test
    public void attenuationIdsUndoTheirAttenuationAndAnUnknownIdIsRefused() throws Exception {
        assertEquals(1.75, calibrate(PEAK, 175, 100, BandMeasurementSetting.NO_ATTENUATION), 1e-9);
        assertEquals(3.5, calibrate(PEAK, 175, 100, BandMeasurementSetting.ATTENUATION_6DB), 1e-9);
        assertEquals(7.0, calibrate(PEAK, 175, 100, BandMeasurementSetting.ATTENUATION_12DB), 1e-9);
        // 50 V/m range: 18 dB in field strength is a factor of 8.
        assertEquals(14.0, calibrate(PEAK, 175, 100, BandMeasurementSetting.ATTENUATION_18DB), 1e-9);

        assertThrows(Exception.class, () -> calibrate(PEAK, 175, 100, 4));
    }
}
