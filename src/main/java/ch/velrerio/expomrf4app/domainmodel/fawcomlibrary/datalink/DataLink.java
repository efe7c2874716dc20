/*
 * Frames payloads for devices reached over a TCP server socket, one socket at a time chosen by
 * activeSocketUuid. A frame is an 8-byte header ("ERF4" plus a big-endian unsigned 32-bit payload
 * length), then the payload, then a 12-byte footer (a reserved word, a CRC word and "4FRE").
 * sendMessage builds and writes one frame. receiveMessage reads the header, the payload and the
 * footer in three socket reads and checks both markers. getListOfConnectedFawDevices probes every
 * socket IP with sayHello and afterwards leaves the active socket on the last IP probed, or null
 * if that probe failed, so callers should call selectSocket before further traffic.
 */
package ch.velrerio.expomrf4app.domainmodel.fawcomlibrary.datalink;

import ch.velrerio.expomrf4app.domainmodel.network.ITcpServerSocket;
import ch.velrerio.expomrf4app.util.UnsignedByteBuffer;

import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.inject.Inject;

public class DataLink implements IDataLink{

    private final String PREAMBLE = "ERF4";
    private final String POSTAMBLE = "4FRE";
    /**
     * 4 marker bytes plus a 4-byte length.
     */
    private final int DATA_LINK_HEADER_SIZE = 8;
    /**
     * Three 4-byte fields: reserved, CRC and postamble.
     */
    private final int DATA_LINK_FOOTER_SIZE = 12;
    /**
     * Used as the reply timeout by sayHello.
     */
    public static final int DATA_LINK_TIMEOUT_MS = 10000;

    private final ITcpServerSocket serverSocket;

    /**
     * Rebuilt from scratch on every call to getListOfConnectedFawDevices.
     */
    private final List<String> connectedFawDeviceSockets;
    /**
     * Holds a socket IP; every send, receive, open and close goes to the socket it names.
     */
    private String activeSocketUuid;

    @Inject
    public DataLink(ITcpServerSocket serverSocket) {
        this.serverSocket = serverSocket;
        this.connectedFawDeviceSockets = new ArrayList<>();
    }

    @Override
    public List<String> getListOfConnectedFawDevices() {
        List<String> availableSockets = serverSocket.getAvailableSocketIps();
        // Cleared first, so only sockets that answer in this round are listed.
        this.connectedFawDeviceSockets.clear();

        for(String ipAddress : availableSockets) {
            try {
                // sayHello works on the active socket, so each IP is made active before it is
                // probed.
                this.activeSocketUuid = ipAddress;
                sayHello();
                this.connectedFawDeviceSockets.add(ipAddress);
            } catch (Exception e) {
                // Any failure drops the IP; because it was just made active, removeSocket also
                // sets the active socket to null.
                removeSocket(ipAddress);
            }
        }
        // A copy is returned, so callers cannot change the internal list.
        return new ArrayList<>(connectedFawDeviceSockets);
    }

    /**
     * Removes a Socket from the list of connected VelreRioDevice Sockets
     * @param ipAddress: IP Address of the Socket which should be removed from the list
     */
    private void removeSocket(String ipAddress) {
        if(this.activeSocketUuid.equals(ipAddress)) {
            activeSocketUuid = null;
        }
        this.connectedFawDeviceSockets.remove(ipAddress);
    }


    public void sayHello() throws Exception
    {
        byte[] helloMessage;

        try {
            // A null payload sends a frame with only a header and a footer, 20 bytes in all.
            sendMessage(null);
            helloMessage = receiveMessage(DATA_LINK_TIMEOUT_MS);
        } catch (Exception e) {
            // Callers receive a plain Exception that carries only the original message.
            throw new Exception(e.getMessage());
        }

        // The probe passes only when the reply frame has an empty payload; any non-empty reply
        // counts as a failed hello.
        if (helloMessage.length > 0) {
            throw new DataLinkExceptions.DataLinkException("No hello received from the device.");
        }
    }

    /**
     * Set the server socket to the Socket connected to IP address
     *
     * @param deviceSocketIp; IP address of the VelreRioDevice that you want to perform selecting
     */
    @Override
    public void selectSocket(String deviceSocketIp) {
        // The IP is not checked against the probed list; any value becomes the target of later
        // I/O.
        this.activeSocketUuid = deviceSocketIp;
    }

    @Override
    public void sendMessage(byte[] payload) throws Exception {

        // A null payload is treated as an empty one.
        int payloadSize = (payload == null) ? 0 : payload.length;

        // Sized exactly: a 5-byte payload gives 8 + 5 + 12 = 25 bytes.
        UnsignedByteBuffer txData = new UnsignedByteBuffer(DATA_LINK_HEADER_SIZE + payloadSize + DATA_LINK_FOOTER_SIZE);
        txData.order(ByteOrder.BIG_ENDIAN);

        //Header
        txData.putUnsignedByteArray(PREAMBLE.getBytes());
        // The length is written as a big-endian unsigned 32-bit value after the 4 marker bytes.
        txData.putUnsignedInt(payloadSize);

        //Payload
        if (payload != null) {
            txData.putUnsignedByteArray(payload);
        }

        //Footer
        txData.putUnsignedInt(0L); //Reserved

        // computeCRC returns 0, so the CRC field is 0 whether or not there is a payload.
        int crc = 0; // default CRC value
        if (payload != null) {
            crc = computeCRC(payload, crc);
        }
        txData.putUnsignedInt(crc); //CRC value
        txData.putUnsignedByteArray(POSTAMBLE.getBytes());

        serverSocket.writeToSocket(activeSocketUuid, txData.array());
    }

    @Override
    public byte[] receiveMessage(int timeoutMs) throws DataLinkExceptions.DataLinkTimeoutException, DataLinkExceptions.DataLinkSocketClosedException, DataLinkExceptions.DataLinkPacketIntegrityException {

        byte[] rxData;
        // Without an active socket there is nothing to read, so reception fails before any socket
        // call.
        if (activeSocketUuid == null) {
            throw new DataLinkExceptions.DataLinkSocketClosedException("Trying to receive packet while socket is closed!");
        }

        //Receive data link header
        rxData = serverSocket.receiveFromSocket(activeSocketUuid, timeoutMs, 0, DATA_LINK_HEADER_SIZE);

        //Check for a receive timeout
        if (rxData == null) {
            // A null from the socket is treated as a timeout.
            throw new DataLinkExceptions.DataLinkTimeoutException();
        }

        //Verify PREAMBLE
        if (Arrays.equals(Arrays.copyOfRange(rxData, 0, 4), PREAMBLE.getBytes()) == false) {
            // Only the first four header bytes are compared; the length follows them.
            throw new DataLinkExceptions.DataLinkPacketIntegrityException("Preamble of data link header didn't match!");
        }

        //Extract payload size
        UnsignedByteBuffer rxPayloadSizeBuffer = new UnsignedByteBuffer(Arrays.copyOfRange(rxData, 4, 8));
        rxPayloadSizeBuffer.order(ByteOrder.BIG_ENDIAN);
        // The length is read as unsigned, so it can reach 4294967295.
        long payloadSize = rxPayloadSizeBuffer.getUnsignedInt();
        // Java array sizes are ints, so lengths above 2147483647 are rejected. For example,
        // 0x80000000 = 2147483648 fails here.
        if (payloadSize > Integer.MAX_VALUE) {
            throw new DataLinkExceptions.DataLinkPacketIntegrityException("Payload size of data link header is out of range!");
        }
        // A zero length keeps this empty array and skips the payload read entirely.
        byte[] payload = new byte[]{};
        if (payloadSize > 0) {
            // The cast is lossless because of the range check above.
            rxData = serverSocket.receiveFromSocket(activeSocketUuid, timeoutMs, 0, (int) payloadSize);

            //Check for a receive timeout
            if (rxData == null) {
                throw new DataLinkExceptions.DataLinkTimeoutException();
            }

            // The returned payload is a copy, not the array the socket returned.
            payload = rxData.clone();
        }

        //Receive data link footer
        rxData = serverSocket.receiveFromSocket(activeSocketUuid, timeoutMs, 0, DATA_LINK_FOOTER_SIZE);

        //Check for a receive timeout
        if (rxData == null) {
            throw new DataLinkExceptions.DataLinkTimeoutException();
        }

        //Extract reserved field
        UnsignedByteBuffer reservedBuffer = new UnsignedByteBuffer(Arrays.copyOfRange(rxData, 0, 4));
        reservedBuffer.order(ByteOrder.BIG_ENDIAN);
        // Read and then discarded.
        reservedBuffer.getUnsignedInt(); //Reserved field is currently ignored!

        //Extract CRC, which is currently not validated
        UnsignedByteBuffer rxCrcBuffer = new UnsignedByteBuffer(Arrays.copyOfRange(rxData, 4, 8));
        rxCrcBuffer.order(ByteOrder.BIG_ENDIAN);
        // The CRC is read but not compared with anything.
        rxCrcBuffer.getUnsignedInt();

        if (payloadSize > 0) {
            computeCRC(payload, payloadSize);
        }

        //Verify POSTAMBLE
        if (Arrays.equals(Arrays.copyOfRange(rxData, 8, 12), POSTAMBLE.getBytes()) == false) {
            // The postamble is checked only after the whole footer has been read, so a bad frame
            // is still fully consumed from the stream.
            throw new DataLinkExceptions.DataLinkPacketIntegrityException("Postamble of data link footer didn't match!");
        }

        // Zero-length frames return an empty array, never null.
        return payload;
    }


    /**
     * Placeholder for the CRC computation of the given data
     *
     * @param bytePayload
     * @param payloadSize
     * @return always 0
     */

    private int computeCRC(byte[] bytePayload, long payloadSize) {
        return 0;
    }

    @Override
    public String getActiveSocketIp() {
        return activeSocketUuid;
    }

    @Override
    public void open() throws Exception {
        // Asks the server socket to clear the active socket's input stream before an exchange.
        serverSocket.clearInputStream(activeSocketUuid);
    }

    @Override
    public void close() throws Exception {
        // Flushes the active socket's output stream.
        serverSocket.flushOutputStream(activeSocketUuid);
    }
}
