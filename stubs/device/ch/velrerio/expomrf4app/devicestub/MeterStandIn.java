// Stand-in for the field-strength meter device, for runs and tests on this machine.
// The real meter joins the phone's hotspot and connects to the app's TCP server (port 6666) as a
// client; the app then sends its requests and the meter answers. This stand-in does the same over
// a socket on this machine, so that the app's own code (TcpServerSocket, DataLink, DeviceLink,
// the packet classes and the calibration) runs for real. It is not part of the product.
package ch.velrerio.expomrf4app.devicestub;

import ch.velrerio.expomrf4app.domainmodel.expomrf4library.packets.PacketIds;
import ch.velrerio.expomrf4app.domainmodel.expomrf4library.packets.application.BandMeasurementSetting;
import ch.velrerio.expomrf4app.domainmodel.fawcomlibrary.datalink.DataLink;
import ch.velrerio.expomrf4app.domainmodel.fawcomlibrary.datalink.DataLinkExceptions;
import ch.velrerio.expomrf4app.domainmodel.fawcomlibrary.devicelink.DeviceTypeIds;
import ch.velrerio.expomrf4app.domainmodel.fawcomlibrary.devicelink.packets.DeviceLinkPacket;
import ch.velrerio.expomrf4app.domainmodel.fawcomlibrary.packethandler.IPacket;
import ch.velrerio.expomrf4app.domainmodel.fawcomlibrary.packethandler.Packet;
import ch.velrerio.expomrf4app.util.UnsignedByteBuffer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.List;

/**
 * The meter stand-in. Use it from code:
 * <pre>
 *     MeterConfig config = new MeterConfig();
 *     config.locked = false;
 *     MeterStandIn meter = new MeterStandIn(config);
 *     meter.start();
 *     ...
 *     meter.stop();
 * </pre>
 * or from the command line with MeterStandIn.main (see MeterConfig.usage()).
 * <p>
 * start() connects in a background thread, trying every connectRetryMs until the app's server
 * accepts or connectTimeoutMs has passed; it then answers requests until the app closes the
 * connection (and, with reconnect set, connects again) or stop() closes the socket, which is how a
 * meter goes away in the app.
 */
public class MeterStandIn {

    // Device link commands (requests are the reply id plus 10000)
    private static final int CMD_HELLO = 10000;
    private static final int CMD_CONNECTION_REQUEST = 10001;
    private static final int CMD_DISCONNECTION_REQUEST = 10002;
    private static final int CMD_DEVICE_CREDENTIALS_REQUEST = 10020;
    private static final int CMD_APP_DATA_REQUEST = 10030;
    private static final int REPLY_OFFSET = 10000;

    private final MeterConfig config;
    private final MeterDevice device;
    private final Object lock = new Object();

    private volatile boolean running = false;
    private volatile boolean sessionOpen = false;
    private Thread thread;
    private Socket socket;

    public MeterStandIn(MeterConfig config) {
        this.config = config;
        this.device = new MeterDevice(config);
    }

    //region Lifecycle

    /**
     * Starts connecting and serving in a background thread; returns at once.
     */
    public void start() {
        synchronized (lock) {
            if (running) {
                return;
            }
            running = true;
            thread = new Thread(this::run, "MeterStandIn-" + config.deviceId);
            thread.setDaemon(true);
            thread.start();
        }
    }

    /**
     * Closes the socket and ends the background thread (waits up to 2 s for it).
     */
    public void stop() {
        Thread toJoin;
        synchronized (lock) {
            running = false;
            closeSocket();
            toJoin = thread;
            thread = null;
        }
        if (toJoin != null) {
            toJoin.interrupt();
            try {
                toJoin.join(2000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** Whether the app has an open communication (an accepted connection request). */
    public boolean isSessionOpen() {
        return sessionOpen;
    }

    //endregion

    //region Held state (what a later read returns)

    public boolean isGpsEnabled() {
        return device.isGpsEnabled();
    }

    public long getSampleInterval() {
        return device.getSampleInterval();
    }

    /** Copies of the band settings the meter measures with. */
    public List<BandMeasurementSetting> getBandSettings() {
        return device.getBandSettings();
    }

    /** Number of measurement data packets sent so far (samples and scans). */
    public long getSequenceNumber() {
        return device.getSequenceNumber();
    }

    /**
     * RMS and peak field strength in V/m that a band filter at this centre frequency (kHz) and
     * bandwidth id finds, before the range's attenuator.
     */
    public double[] fieldAt(long centerFrequencyKHz, int bandwidthId) {
        return device.fieldAt(centerFrequencyKHz, bandwidthId);
    }

    //endregion

    //region Connection

    private void run() {
        long deadline = System.currentTimeMillis() + config.connectTimeoutMs;
        while (running) {
            Socket newSocket = connect();
            if (newSocket == null) {
                if (System.currentTimeMillis() >= deadline) {
                    log("no server at " + config.host + ":" + config.port + ", giving up");
                    break;
                }
                sleep(config.connectRetryMs);
                continue;
            }
            synchronized (lock) {
                if (!running) {
                    closeQuietly(newSocket);
                    break;
                }
                socket = newSocket;
            }
            log("connected to " + config.host + ":" + config.port);
            try {
                serve(newSocket);
            } finally {
                sessionOpen = false;
                synchronized (lock) {
                    closeSocket();
                }
            }
            log("disconnected");
            if (!config.reconnect) {
                break;
            }
            deadline = System.currentTimeMillis() + config.connectTimeoutMs;
        }
        running = false;
    }

    private Socket connect() {
        Socket newSocket = new Socket();
        try {
            if (config.bindAddress != null) {
                newSocket.bind(new InetSocketAddress(config.bindAddress, 0));
            }
            newSocket.setTcpNoDelay(true);
            newSocket.connect(new InetSocketAddress(config.host, config.port), Math.max(1, config.connectRetryMs));
            return newSocket;
        } catch (IOException e) {
            closeQuietly(newSocket);
            return null;
        }
    }

    /**
     * Answers requests on the socket until it closes. Each message is framed and unframed by the
     * app's own DataLink over the socket.
     */
    private void serve(Socket clientSocket) {
        DataLink dataLink;
        try {
            dataLink = new DataLink(new MeterSocketLink(clientSocket));
        } catch (IOException e) {
            return;
        }
        dataLink.selectSocket(MeterSocketLink.SOCKET_KEY);
        while (running) {
            byte[] message;
            try {
                message = dataLink.receiveMessage(0);
            } catch (DataLinkExceptions.DataLinkTimeoutException | DataLinkExceptions.DataLinkSocketClosedException e) {
                return; // socket closed
            } catch (DataLinkExceptions.DataLinkPacketIntegrityException e) {
                log("broken frame (" + e.getMessage() + "), dropping the connection");
                return;
            }
            try {
                handle(dataLink, message);
            } catch (Exception e) {
                if (running) {
                    log("reply failed: " + e);
                }
                return;
            }
        }
    }

    //endregion

    //region Requests

    private void handle(DataLink dataLink, byte[] message) throws Exception {
        sleep(config.replyDelayMs);
        // The data link's own hello is an empty message, answered with an empty message.
        if (message.length == 0) {
            log("data link hello");
            dataLink.sendMessage(null);
            return;
        }
        if (message.length < 4) {
            log("message of " + message.length + " bytes ignored");
            return;
        }
        DeviceLinkPacket request = new DeviceLinkPacket();
        request.decodePacket(message);
        int command = (int) request.getCommand();
        switch (command) {
            case CMD_HELLO:
                log("device link hello");
                sendDeviceLink(dataLink, command, null);
                break;
            case CMD_CONNECTION_REQUEST: {
                boolean isLocked = config.locked;
                sessionOpen = !isLocked;
                log("connection request, " + (isLocked ? "locked" : "unlocked"));
                sendDeviceLink(dataLink, command, new byte[]{(byte) (isLocked ? 0x01 : 0x00), 0, 0, 0});
                break;
            }
            case CMD_DISCONNECTION_REQUEST:
                log("disconnection request");
                sessionOpen = false;
                sendDeviceLink(dataLink, command, null);
                break;
            case CMD_DEVICE_CREDENTIALS_REQUEST: {
                log("credentials request");
                UnsignedByteBuffer credentials = new UnsignedByteBuffer(8);
                credentials.putUnsignedInt(config.deviceId);
                credentials.putUnsignedInt(DeviceTypeIds.DEVICE_TYPE_ID_EXPOM_RF4);
                sendDeviceLink(dataLink, command, credentials.array());
                break;
            }
            case CMD_APP_DATA_REQUEST:
                handleAppData(dataLink, request.getPayload());
                break;
            default:
                log("unknown device link command " + command + " ignored");
                break;
        }
    }

    private void handleAppData(DataLink dataLink, byte[] payload) throws Exception {
        if (payload.length < 4) {
            log("app data of " + payload.length + " bytes ignored");
            return;
        }
        IPacket request = new Packet();
        request.decode(payload);
        if (config.locked) {
            // A locked meter serves nothing without its lock code; the app's request times out.
            log("app request " + request.getPacketId() + " refused: locked");
            return;
        }
        log("app request " + request.getPacketId());
        int packetId = (int) request.getPacketId();
        if (packetId == PacketIds.PACKET_ID_REQUEST_SINGLE_SAMPLE) {
            sleep(config.sampleDelayMs);
        }
        List<IPacket> replies = device.answer(request);
        for (int i = 0; i < replies.size(); i++) {
            if (packetId == PacketIds.PACKET_ID_REQUEST_SCAN && i == 1) {
                sleep(config.scanDelayMs);
            }
            IPacket reply = replies.get(i);
            log("  reply " + reply.getPacketId() + " (" + reply.getPayload().length + " bytes)");
            sendDeviceLink(dataLink, CMD_APP_DATA_REQUEST, reply.encode());
        }
        if (replies.isEmpty()) {
            log("  no reply");
        }
    }

    /**
     * Sends the device link reply to a request command: its id is the command minus 10000.
     */
    private void sendDeviceLink(DataLink dataLink, int requestCommand, byte[] payload) throws Exception {
        DeviceLinkPacket reply = new DeviceLinkPacket();
        reply.setCommand(requestCommand - REPLY_OFFSET);
        reply.setPayload(payload);
        dataLink.sendMessage(reply.encodePacket());
    }

    //endregion

    //region Helpers

    private void closeSocket() {
        if (socket != null) {
            closeQuietly(socket);
            socket = null;
        }
    }

    private static void closeQuietly(Socket toClose) {
        try {
            toClose.close();
        } catch (IOException e) {
            // already closed
        }
    }

    private void sleep(int ms) {
        if (ms <= 0) {
            return;
        }
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private void log(String message) {
        if (config.verbose) {
            System.err.println("[meter " + config.deviceId + "] " + message);
        }
    }

    //endregion

    /**
     * Runs one meter until it gives up connecting, the app drops it (without --reconnect) or the
     * process is stopped.
     */
    public static void main(String[] args) throws InterruptedException {
        MeterConfig config;
        try {
            for (String arg : args) {
                if (arg.equals("--help") || arg.equals("-h")) {
                    System.out.println("Usage: java ch.velrerio.expomrf4app.devicestub.MeterStandIn [options]");
                    System.out.print(MeterConfig.usage());
                    return;
                }
            }
            config = MeterConfig.parse(args);
            if (!hasVerbose(args)) {
                config.verbose = true;
            }
        } catch (IllegalArgumentException e) {
            System.err.println(e.getMessage());
            System.err.print(MeterConfig.usage());
            System.exit(2);
            return;
        }

        final MeterStandIn meter = new MeterStandIn(config);
        Runtime.getRuntime().addShutdownHook(new Thread(meter::stop));
        System.out.println("Meter stand-in " + config.deviceId + " (firmware " + config.firmwareMajor + "."
                + config.firmwareMinor + (config.locked ? ", locked" : "") + ") connecting to "
                + config.host + ":" + config.port);
        for (MeterConfig.Band band : config.bands) {
            System.out.println("  " + band);
        }
        meter.start();
        Thread serving = meter.thread;
        if (serving != null) {
            serving.join();
        }
    }

    private static boolean hasVerbose(String[] args) {
        for (String arg : args) {
            if (arg.startsWith("--verbose")) {
                return true;
            }
        }
        return false;
    }
}
