package ch.velrerio.expomrf4app.domainmodel.fawcomlibrary;

import ch.velrerio.expomrf4app.domainmodel.network.ITcpServerSocket;
import ch.velrerio.expomrf4app.domainmodel.network.TcpServerSocketObserver;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * In-memory stand-in for the TCP server: every write to a device pops that device's next scripted
 * reply into its input, and a read returns null (a timeout) when fewer bytes than asked are there.
 * Nothing blocks and no port is bound.
 */
public class FakeTcpServerSocket implements ITcpServerSocket {

    private final Map<String, Deque<byte[]>> replies = new LinkedHashMap<>();
    private final Map<String, ByteBuffer> inputs = new LinkedHashMap<>();
    public final List<byte[]> written = new ArrayList<>();

    /** Registers a device and the replies it gives, one per frame written to it. */
    public void device(String ip, byte[]... repliesInOrder) {
        replies.put(ip, new ArrayDeque<>(Arrays.asList(repliesInOrder)));
        inputs.put(ip, ByteBuffer.allocate(0));
    }

    /** Puts bytes straight into a device's input, as if they had just arrived. */
    public void arrive(String ip, byte[] bytes) {
        ByteBuffer old = inputs.get(ip);
        ByteBuffer joined = ByteBuffer.allocate(old.remaining() + bytes.length);
        joined.put(old).put(bytes).flip();
        inputs.put(ip, joined);
    }

    /** A data-link frame as the device sends it: "ERF4", size, payload, reserved, CRC, "4FRE". */
    public static byte[] frame(byte[] payload) {
        return ByteBuffer.allocate(20 + payload.length)
                .put("ERF4".getBytes(StandardCharsets.US_ASCII)).putInt(payload.length).put(payload)
                .putInt(0).putInt(0).put("4FRE".getBytes(StandardCharsets.US_ASCII)).array();
    }

    /** A framed device-link reply: 4-byte command id, then the payload. */
    public static byte[] reply(long command, byte... payload) {
        return frame(ByteBuffer.allocate(4 + payload.length).putInt((int) command).put(payload).array());
    }

    /** A credentials payload: device id, then type id, each a 32-bit int. */
    public static byte[] credentials(long deviceId, long typeId) {
        return ByteBuffer.allocate(8).putInt((int) deviceId).putInt((int) typeId).array();
    }

    @Override public void registerObserver(TcpServerSocketObserver observer) { }
    @Override public void removeObserver(TcpServerSocketObserver observer) { }
    @Override public void startServer() { }
    @Override public void stopServer() { }

    @Override
    public List<String> getAvailableSocketIps() {
        return new ArrayList<>(replies.keySet());
    }

    @Override
    public void writeToSocket(String socketIp, byte[] bytesToWrite) {
        written.add(bytesToWrite.clone());
        Deque<byte[]> queue = replies.get(socketIp);
        if (queue != null && !queue.isEmpty()) arrive(socketIp, queue.poll());
    }

    @Override
    public byte[] receiveFromSocket(String socketIp, int responseTimeout, int offset, int responseSize) {
        ByteBuffer input = inputs.get(socketIp);
        if (input == null || input.remaining() < responseSize) return null;
        byte[] out = new byte[responseSize];
        input.get(out);
        return out;
    }

    @Override public void flushOutputStream(String socketIp) { }

    @Override
    public void clearInputStream(String socketIp) {
        if (inputs.containsKey(socketIp)) inputs.put(socketIp, ByteBuffer.allocate(0));
    }

    /** Everything written so far, joined, for comparing against expected frames. */
    public byte[] allWritten() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] w : written) out.writeBytes(w);
        return out.toByteArray();
    }
}
