/*
 * Builds a status packet by hand and checks that Wifi.extractStatusPacket reads the connected flag
 * and the SSID, and moves the offset to the end of the packet.
 */
package ch.velrerio.expomrf4app.domainmodel.fawparameterclasslibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

public class WifiTest {

    @Test
    public void statusWithTheConnectedFlagGivesTheConnectedSsid() throws Exception {
        // Flag byte, two padding bytes, SSID length, 32-byte SSID field.
        byte[] status = new byte[36];
        status[0] = 0x01;
        // Only four of the 32 SSID bytes are filled; the length byte 4 marks where the name ends,
        // and the rest stays zero.
        status[3] = 4;
        System.arraycopy("Home".getBytes(StandardCharsets.US_ASCII), 0, status, 4, 4);
        Wifi wifi = new Wifi();
        AtomicInteger offset = new AtomicInteger();

        wifi.extractStatusPacket(status, offset);

        assertTrue(wifi.isConnected());
        assertEquals("Home", wifi.getConnectedSsid());
        // The 4 header bytes plus the whole 32-byte field give 36, not only the 4 bytes that are
        // used.
        assertEquals(36, offset.get());
    }
}
