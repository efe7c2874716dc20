/*
 * Checks that FawVersion reads a major and a minor number from a received byte array at a shared
 * index, and that BandNamesListPacket accepts 3.4 and 4.0 but rejects 3.3 and 2.9.
 */
package ch.velrerio.expomrf4app.domainmodel.fawparameterclasslibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import ch.velrerio.expomrf4app.domainmodel.expomrf4library.packets.application.BandNamesListPacket;

import org.junit.Test;

import java.util.concurrent.atomic.AtomicInteger;

public class FawVersionTest {

    private static FawVersion decode(int major, int minor) {
        // The 9 before and the 7 after the two fields lie outside the four bytes at indexes 1 to
        // 4, so reading either of them would change the decoded numbers or the final index.
        byte[] rcv = {9, 0, (byte) major, 0, (byte) minor, 7};
        AtomicInteger index = new AtomicInteger(1);
        FawVersion version = new FawVersion();
        version.extract(rcv, index);
        // extract moves the shared index past what it read, so 1 plus four bytes gives 5.
        assertEquals(5, index.get());
        return version;
    }

    @Test
    public void decodesMajorAndMinorAndAdvancesTheIndex() {
        FawVersion version = decode(3, 12);
        assertEquals(3, version.getMajor());
        assertEquals(12, version.getMinor());
        // The minor is written as a plain number after the dot, so 3 and 12 give 3.12 and not a
        // decimal fraction.
        assertEquals("3.12", version.getVersionString());
    }

    @Test
    public void bandNamesNeedFirmwareThreeFourOrNewer() {
        // The cases sit on both sides of 3.4: 3.3 fails on the minor, 2.9 shows that a large minor
        // does not make up for a lower major, and 4.0 passes with minor 0.
        assertFalse(BandNamesListPacket.isCommandSupported(decode(3, 3)));
        assertFalse(BandNamesListPacket.isCommandSupported(decode(2, 9)));
        assertTrue(BandNamesListPacket.isCommandSupported(decode(3, 4)));
        assertTrue(BandNamesListPacket.isCommandSupported(decode(4, 0)));
    }
}
