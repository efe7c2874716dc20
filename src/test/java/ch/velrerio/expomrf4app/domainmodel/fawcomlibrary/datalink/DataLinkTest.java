/*
 * Tests DataLink's framing against the fake socket. A sent payload must appear on the wire exactly
 * as the frame helper builds it and read back as the same payload. Incoming frames with a bad
 * preamble, a bad postamble or a wrong size field are refused: as an integrity error when the
 * bytes present are inconsistent, or as a timeout when the announced size needs more bytes than
 * arrived.
 */
package ch.velrerio.expomrf4app.domainmodel.fawcomlibrary.datalink;

import static ch.velrerio.expomrf4app.domainmodel.fawcomlibrary.FakeTcpServerSocket.frame;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertThrows;

import ch.velrerio.expomrf4app.domainmodel.fawcomlibrary.FakeTcpServerSocket;

import org.junit.Test;

public class DataLinkTest {

    /**
     * Device A has no scripted replies, so writes add no input and only the preloaded bytes can be
     * read.
     */
    private static DataLink linkReceiving(FakeTcpServerSocket socket, byte[] bytes) {
        socket.device("A");
        socket.arrive("A", bytes);
        DataLink link = new DataLink(socket);
        link.selectSocket("A");
        return link;
    }

    @Test
    public void sentFrameHasTheWireLayoutAndReadsBackAsItsPayload() throws Exception {
        FakeTcpServerSocket socket = new FakeTcpServerSocket();
        DataLink link = linkReceiving(socket, new byte[0]);
        byte[] payload = {1, 2, (byte) 0xFF};

        link.sendMessage(payload);
        assertArrayEquals(frame(payload), socket.written.get(0));

        // Feeds the written frame back in as input, so the receive side decodes the exact bytes
        // the send side produced.
        socket.arrive("A", socket.written.get(0));
        assertArrayEquals(payload, link.receiveMessage(100));
    }

    @Test
    public void receiveRefusesFramesWithWrongPreamblePostambleOrSize() {
        byte[] good = frame(new byte[]{1, 2, 3});

        byte[] wrongPreamble = good.clone();
        wrongPreamble[0] = 'X';
        byte[] wrongPostamble = good.clone();
        wrongPostamble[good.length - 1] = 'X';
        byte[] sizeTooSmall = good.clone();   // 2 announced, 3 sent: the footer is read one byte early
        // Byte 7 is the low byte of the big-endian size at bytes 4 to 7.
        sizeTooSmall[7] = 2;
        byte[] sizeOutOfRange = good.clone(); // 0x80000003 > Integer.MAX_VALUE
        // Setting the top size byte to 0x80 turns the size into 0x80000003.
        sizeOutOfRange[4] = (byte) 0x80;
        byte[] sizeTooLarge = good.clone();   // 4 announced, 3 sent: the footer never completes
        sizeTooLarge[7] = 4;

        // Each of these four frames must fail the integrity check.
        for (byte[] bad : new byte[][]{wrongPreamble, wrongPostamble, sizeTooSmall, sizeOutOfRange}) {
            DataLink link = linkReceiving(new FakeTcpServerSocket(), bad);
            assertThrows(DataLinkExceptions.DataLinkPacketIntegrityException.class, () -> link.receiveMessage(100));
        }
        // The fake returns null when fewer bytes than asked are present, which DataLink reports as
        // a timeout.
        DataLink link = linkReceiving(new FakeTcpServerSocket(), sizeTooLarge);
        assertThrows(DataLinkExceptions.DataLinkTimeoutException.class, () -> link.receiveMessage(100));
    }
}
