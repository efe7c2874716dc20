// Stand-in for the field-strength meter device, for runs and tests on this machine.
// This part puts the meter's one client socket behind the app's ITcpServerSocket interface, so
// that the project's own DataLink frames and unframes the meter's messages (preamble, length,
// payload, reserved, CRC, postamble) exactly as it does on the app's side.
package ch.velrerio.expomrf4app.devicestub;

import ch.velrerio.expomrf4app.domainmodel.network.ITcpServerSocket;
import ch.velrerio.expomrf4app.domainmodel.network.TcpServerSocketObserver;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

/**
 * One connected socket seen through ITcpServerSocket. The socket key given to DataLink is ignored,
 * since the meter only ever talks to the app it connected to. Reads block until the requested
 * number of bytes has arrived; the timeout argument is not applied, because the meter waits for
 * requests for as long as it is connected. A closed or failed socket reads as null, which DataLink
 * reports as a timeout.
 */
class MeterSocketLink implements ITcpServerSocket {

    static final String SOCKET_KEY = "app";

    private final Socket socket;
    private final InputStream in;
    private final OutputStream out;

    MeterSocketLink(Socket socket) throws IOException {
        this.socket = socket;
        this.in = new BufferedInputStream(socket.getInputStream());
        this.out = socket.getOutputStream();
    }

    @Override
    public void registerObserver(TcpServerSocketObserver observer) {
        // The meter is the client; nobody registers with it.
    }

    @Override
    public void removeObserver(TcpServerSocketObserver observer) {
    }

    @Override
    public void startServer() {
    }

    @Override
    public void stopServer() {
    }

    @Override
    public List<String> getAvailableSocketIps() {
        List<String> sockets = new ArrayList<>();
        if (!socket.isClosed()) {
            sockets.add(SOCKET_KEY);
        }
        return sockets;
    }

    @Override
    public synchronized void writeToSocket(String socketIp, byte[] bytesToWrite) throws IOException {
        out.write(bytesToWrite);
        out.flush();
    }

    @Override
    public byte[] receiveFromSocket(String socketIp, int responseTimeout, int offset, int responseSize) {
        byte[] data = new byte[responseSize];
        int off = 0;
        try {
            while (off < responseSize) {
                int readSize = in.read(data, off, responseSize - off);
                if (readSize < 0) {
                    return null;
                }
                off += readSize;
            }
        } catch (IOException e) {
            return null;
        }
        return data;
    }

    @Override
    public void flushOutputStream(String socketIp) throws IOException {
        out.flush();
    }

    @Override
    public void clearInputStream(String socketIp) {
        // Nothing is discarded on the meter's side: every byte the app sends is a request.
    }
}
