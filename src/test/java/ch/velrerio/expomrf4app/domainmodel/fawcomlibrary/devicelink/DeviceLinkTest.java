/*
 * Tests DeviceLink over the fake socket. Opening communication sends request 10001, and an
 * acknowledgement (reply 1) connects only when its byte is 0. Application data goes out under
 * request 10030 and is accepted back in a reply 30, while a reply 20 is refused. A device search
 * keeps only sockets that answer the greeting with an empty frame and then send reply 20
 * credentials of the requested type.
 */
package ch.velrerio.expomrf4app.domainmodel.fawcomlibrary.devicelink;

import static ch.velrerio.expomrf4app.domainmodel.fawcomlibrary.FakeTcpServerSocket.credentials;
import static ch.velrerio.expomrf4app.domainmodel.fawcomlibrary.FakeTcpServerSocket.frame;
import static ch.velrerio.expomrf4app.domainmodel.fawcomlibrary.FakeTcpServerSocket.reply;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import ch.velrerio.expomrf4app.domainmodel.fawcomlibrary.FakeTcpServerSocket;
import ch.velrerio.expomrf4app.domainmodel.fawcomlibrary.IVelreRioDevice;
import ch.velrerio.expomrf4app.domainmodel.fawcomlibrary.VelreRioDevice;
import ch.velrerio.expomrf4app.domainmodel.fawcomlibrary.devicelink.packets.DeviceCredentials;

import org.junit.Test;

import java.util.List;

public class DeviceLinkTest {

    /**
     * JUnit creates a new instance for each test, so every test starts with a fresh socket, link
     * and device.
     */
    private final FakeTcpServerSocket socket = new FakeTcpServerSocket();
    private final DeviceLink link = new DeviceLink(socket);
    private final VelreRioDevice device = new VelreRioDevice(new DeviceCredentials(), "A");

    @Test
    public void openCommunicationConnectsUnlessTheAckCarriesTheLockFlagAndRefusesOtherReplies() throws Exception {
        // One scripted reply is consumed per openCommunication call: a clear ack, an ack with the
        // lock byte, then a reply id that is not an ack.
        socket.device("A", reply(1, (byte) 0), reply(1, (byte) 1), reply(2, (byte) 0));

        assertTrue(link.openCommunication(device));
        assertTrue(device.isConnected());
        // 0x2711 is 10001 in the big-endian request id.
        assertArrayEquals(frame(new byte[]{0, 0, 0x27, 0x11}), socket.written.get(0)); // request 10001

        // A lock byte of 1 makes opening return false and leaves the device disconnected.
        assertFalse(link.openCommunication(device));
        assertFalse(device.isConnected());

        // Reply id 2 is not an acknowledgement, so the link throws instead of returning.
        assertThrows(DeviceLinkExceptions.DeviceLinkException.class, () -> link.openCommunication(device));
    }

    @Test
    public void appDataGoesOutUnderItsRequestIdAndOnlyAppDataRepliesAreAccepted() throws Exception {
        socket.device("A", reply(1, (byte) 0), reply(30, (byte) 7, (byte) 8), reply(20, (byte) 7, (byte) 8));
        link.openCommunication(device);

        link.sendPacket(new byte[]{9});
        // 0x272E is 10030, followed by the data byte 9.
        assertArrayEquals(frame(new byte[]{0, 0, 0x27, 0x2E, 9}), socket.written.get(1)); // 10030 + data
        assertArrayEquals(new byte[]{7, 8}, link.receivePacket(100));

        link.sendPacket(new byte[]{9});
        // The second data reply has id 20, which is not accepted as app data.
        assertThrows(DeviceLinkExceptions.DeviceLinkException.class, () -> link.receivePacket(100));
    }

    @Test
    public void searchListsOnlyDevicesThatGreetAndAnswerWithCredentialsOfTheRequestedType() {
        int expoM = DeviceTypeIds.DEVICE_TYPE_ID_EXPOM_RF4;
        byte[] hello = frame(new byte[0]);
        // A greets with an empty frame, then sends credentials with id 7 of the ExpoMRf4 type.
        socket.device("A", hello, reply(20, credentials(7, expoM)));
        socket.device("B", hello, reply(20, credentials(8, 999)));        // other product
        socket.device("C", hello, reply(1, credentials(9, expoM)));       // unexpected reply id
        socket.device("D");                                               // never greets
        socket.device("E", frame(new byte[]{1}), reply(20, credentials(10, expoM))); // not a hello

        // The search covers every IP the fake registered, A through E.
        List<IVelreRioDevice> found = link.searchDevices(expoM);

        // Only A passes every check, and its credentials supply device id 7.
        assertEquals(1, found.size());
        assertEquals("A", found.get(0).getSocketIp());
        assertEquals(7L, found.get(0).getDeviceCredentials().getDeviceId());
    }
}
