/*
 * Checks that MillisecondsHelper joins hours, minutes, seconds and milliseconds into one
 * millisecond count and splits it back, and how getString writes a count as text.
 */
package ch.velrerio.expomrf4app.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MillisecondsHelperTest {

    @Test
    public void splitsIntoHoursMinutesSecondsAndMillisecondsAndJoinsBack() {
        int total = MillisecondsHelper.convertToMilliseconds(4, 35, 59, 999);
        // 4 h is 14,400,000 ms, 35 m is 2,100,000 ms and 59.999 s is 59,999 ms, so the total is
        // 16,559,999.
        assertEquals(4 * 3_600_000 + 35 * 60_000 + 59_999, total);
        assertEquals(4, MillisecondsHelper.getHours(total));
        assertEquals(35, MillisecondsHelper.getMinutes(total));
        assertEquals(59, MillisecondsHelper.getSeconds(total));
        assertEquals(999, MillisecondsHelper.getMilliSeconds(total));
    }

    @Test
    public void textLeavesOutZeroHoursAndMinutesButAlwaysShowsSeconds() {
        assertEquals("0.000s", MillisecondsHelper.getString(0));
        assertEquals("0.001s", MillisecondsHelper.getString(1));
        assertEquals("1m 30.000s", MillisecondsHelper.getString(90_000));
        // 3,605,250 ms is 1 h 0 m 5.250 s, so the zero minutes are dropped from the text.
        assertEquals("1h 5.250s", MillisecondsHelper.getString(3_605_250));
        // 16,560,000 is one millisecond more than the total above, and it carries over to exactly
        // 4 h 36 m 0.000 s.
        assertEquals("4h 36m 0.000s", MillisecondsHelper.getString(16_560_000));
    }
}
