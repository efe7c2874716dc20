/*
 * Round-trips a BandMeasurementSetting through concatenate and extract for three sensitivity
 * ranges. For each range it checks the byte that encodes LNA and attenuation. Reading the record
 * back must restore the range, the LNA flag, the attenuation id, the centre frequency and the
 * active antenna count.
 */
package ch.velrerio.expomrf4app.domainmodel.expomrf4library.packets.application;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.concurrent.atomic.AtomicInteger;

public class BandMeasurementSettingTest {

    @Test
    public void sensitivityRangeIsSentAsLnaAndAttenuationAndReadBack() {
        // range -> {LNA/attenuation byte, lnaOn, attenuation id}
        Object[][] cases = {
                {BandMeasurementSetting.SENSITIVITY.SENSITIVITY_6, 0x01, true, BandMeasurementSetting.NO_ATTENUATION},
                {BandMeasurementSetting.SENSITIVITY.SENSITIVITY_20, 0x00, false, BandMeasurementSetting.NO_ATTENUATION},
                {BandMeasurementSetting.SENSITIVITY.SENSITIVITY_50, 0x06, false, BandMeasurementSetting.ATTENUATION_18DB},
        };
        // Row layout: range, expected byte 5, LNA on, attenuation id. For example, SENSITIVITY_50
        // gives 0x06 with the LNA off and ATTENUATION_18DB.
        for (Object[] c : cases) {
            BandMeasurementSetting sent = new BandMeasurementSetting();
            sent.setCenterFrequency(947_500L);
            // One of four antennas is switched off, so 3 active antennas must be read back.
            sent.setAnt2Inactive(true);
            sent.setSensitivity((BandMeasurementSetting.SENSITIVITY) c[0]);
            byte[] record = sent.concatenate();
            // The range name labels a failing case. The Integer is unboxed to int so both sides
            // compare as long, and the record byte is sign-extended.
            assertEquals(c[0].toString(), (int) (Integer) c[1], record[5]);

            BandMeasurementSetting read = new BandMeasurementSetting();
            AtomicInteger index = new AtomicInteger(0);
            read.extract(record, index);
            assertEquals(c[0], read.getSensitivity());
            assertEquals(c[2], read.isLnaOn());
            assertEquals(c[3], read.getAttenuation());
            assertEquals(947_500L, read.getCenterFrequency());
            assertEquals(3, read.getNumberOfActiveAntennas());
            // Extract must advance the index past the whole 8-byte record.
            assertEquals(8, index.get());
        }
    }
}
