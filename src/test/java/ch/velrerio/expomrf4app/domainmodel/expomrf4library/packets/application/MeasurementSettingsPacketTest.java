/*
 * Checks MeasurementSettingsPacket's minimum sampling interval. It is 600 plus 50 per active
 * antenna over all bands, plus 250 when GPS is on. With no bands set it is 40850.
 */
package ch.velrerio.expomrf4app.domainmodel.expomrf4library.packets.application;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;

public class MeasurementSettingsPacketTest {

    private static BandMeasurementSetting band(boolean ant1Inactive, boolean ant4Inactive) {
        BandMeasurementSetting band = new BandMeasurementSetting();
        band.setAnt1Inactive(ant1Inactive);
        band.setAnt4Inactive(ant4Inactive);
        return band;
    }

    @Test
    public void minimumIntervalIsFixedCostPlusActiveAntennasPlusGps() {
        // A null constructor argument is enough for this calculation.
        MeasurementSettingsPacket packet = new MeasurementSettingsPacket(null);
        // 4 + 3 + 2 active antennas
        packet.setBandMeasurementSettings(new ArrayList<>(Arrays.asList(
                band(false, false), band(true, false), band(true, true))));

        // 4 + 3 + 2 = 9 active antennas gives 600 + 450 = 1050, and 1300 with GPS.
        assertEquals(600 + 9 * 50, packet.getMinimumSamplingInterval(false));
        assertEquals(600 + 9 * 50 + 250, packet.getMinimumSamplingInterval(true));
    }

    @Test
    public void noBandsGiveTheLongestInterval() {
        MeasurementSettingsPacket packet = new MeasurementSettingsPacket(null);
        assertEquals(40850, packet.getMinimumSamplingInterval(true));
    }
}
