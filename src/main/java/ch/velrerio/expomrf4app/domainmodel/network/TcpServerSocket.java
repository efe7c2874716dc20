/*
 * Listens on one fixed port on a background thread, storing each accepted connection in a
 * concurrent map keyed by the peer's host address and posting onDeviceRegistered to every observer
 * on the main looper. Callers address a device only by that IP string; each write, read, flush or
 * clear looks up its DeviceSocket. A failed read or write, or a closed socket found by flush or
 * clear, closes the connection and removes it from the map. A second connection from the same IP
 * replaces and closes the first. stopServer closes the listening socket, which ends the accept
 * loop, then closes and clears every device socket.
 */
package ch.velrerio.expomrf4app.domainmodel.network;

import android.os.Handler;
import android.os.Looper;

import java.io.BufferedInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.inject.Inject;

public class TcpServerSocket implements ITcpServerSocket {

    /**
     * Every device connects to this single port; it is bound only when the accept thread runs, so
     * a bind failure shows up just as a printed stack trace and an empty device list.
     */
    private static final int serverSocketPort = 6666;

    /**
     * Concurrent because the accept thread inserts while caller threads look up and remove
     * entries.
     */
    private final ConcurrentHashMap<String, DeviceSocket> deviceSocketList = new ConcurrentHashMap<>();

    private ServerSocket serverSocket;
    private Thread serverSocketThread;
    /**
     * Observer callbacks are posted here so they run on the UI thread rather than on the accept
     * thread.
     */
    private final Handler mainLoopHandler = new Handler(Looper.getMainLooper());
    /**
     * Copy-on-write lets notifyDeviceRegistered iterate while other threads register or remove
     * observers.
     */
    private final List<TcpServerSocketObserver> observers = new CopyOnWriteArrayList<>();

    @Inject
    public TcpServerSocket(){
    }

    //region Observer implementation
    @Override
    public void registerObserver(TcpServerSocketObserver observer) { observers.add(observer); }

    @Override
    public void removeObserver(TcpServerSocketObserver observer){
        observers.remove(observer);
    }

    //endregion

    @Override
    public void startServer(){
        // The accept loop runs off the calling thread because ServerSocket.accept blocks until a
        // device connects.
        serverSocketThread = new Thread(new ServerSocketThread());
        serverSocketThread.setName("ExpoMServerSocketThread");
        serverSocketThread.start();
    }

    @Override
    public void stopServer(){
        // Interrupting does not unblock accept; closing serverSocket below is what makes accept
        // throw and end the loop.
        if(serverSocketThread != null){
            serverSocketThread.interrupt();
            serverSocketThread = null;
        }

        if(serverSocket != null){
            try {
                serverSocket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Each connection is closed before the map is cleared, so none is dropped while still
        // open.
        for (DeviceSocket deviceSocket : deviceSocketList.values()) {
            deviceSocket.closeSocket();
        }
        deviceSocketList.clear();
    }

    @Override
    public List<String> getAvailableSocketIps(){
        // A snapshot copy: devices that connect or are removed afterwards do not change the
        // returned list.
        return new ArrayList<>(deviceSocketList.keySet());
    }

    @Override
    public void writeToSocket(String socketIp, byte[] bytesToWrite) throws IOException {
        // An IP with no entry is ignored without error.
        if(deviceSocketList.containsKey(socketIp)){
            DeviceSocket deviceSocket = deviceSocketList.get(socketIp);
            try {
                deviceSocket.writeToSocket(bytesToWrite);
            } catch (IOException e) {
                // Any write failure is treated as a dead connection: it is closed and removed,
                // then the exception is rethrown so the caller still sees it.
                removeDeviceSocket(socketIp);
                throw e;
            }
        }
    }

    @Override
    public byte[] receiveFromSocket(String socketIp, int responseTimeout, int offset, int responseSize) {
        // Returns exactly responseSize bytes, or null when the IP is unknown or the read fails; a
        // timeout is an IOException too, so it also removes the device.
        if(deviceSocketList.containsKey(socketIp)){
            DeviceSocket deviceSocket = deviceSocketList.get(socketIp);
            try {
                return deviceSocket.readFromSocket(responseTimeout, responseSize);
            } catch (IOException e) {
                removeDeviceSocket(socketIp);
                return null;
            }
        }

        return null;
    }

    /**
     * Callers check containsKey first, because get on an absent key returns null and closeSocket
     * would then fail.
     */
    private void removeDeviceSocket(String socketIp){
        deviceSocketList.get(socketIp).closeSocket();
        deviceSocketList.remove(socketIp);
    }

    @Override
    public void flushOutputStream(String socketIp) throws Exception {
        if(deviceSocketList.containsKey(socketIp)) {
            DeviceSocket deviceSocket = deviceSocketList.get(socketIp);
            // A closed socket is pruned instead of flushed; an exception from an open socket's
            // flush propagates without removal.
            if (deviceSocket.isClosed()) {
                removeDeviceSocket(socketIp);
            } else {
                deviceSocket.flushOutputStream();
            }
        }
    }

    @Override
    public void clearInputStream(String socketIp) throws Exception {
        if(deviceSocketList.containsKey(socketIp)){
            DeviceSocket deviceSocket = deviceSocketList.get(socketIp);
            if (deviceSocket.isClosed()) {
                removeDeviceSocket(socketIp);
            } else {
                deviceSocket.clearInputStream();
            }
        }
    }

    /**
     * One post per observer, so callbacks run later on the main thread, after this method has
     * returned.
     */
    public void notifyDeviceRegistered(String socketIp){
        for(TcpServerSocketObserver observer : observers){
            Runnable myRunnable = () -> observer.onDeviceRegistered(socketIp);
            mainLoopHandler.post(myRunnable);
        }
    }

    /**
     * Only its run method is used: startServer wraps an instance as the Runnable of a separate
     * Thread.
     */
    private class ServerSocketThread extends Thread {

        // accepts clients in a loop until the server socket is closed
        @Override
        public void run() {
            try {
                // Binding here means any failure to open the port ends this thread through the
                // catch below.
                serverSocket = new ServerSocket(serverSocketPort);
                while (true) {
                    Socket clientSocket = serverSocket.accept();
                    String ip = clientSocket.getInetAddress().getHostAddress();
                    // put returns the connection previously stored for this IP, which is closed so
                    // a reconnecting device leaves no stale socket open.
                    DeviceSocket previousSocket = deviceSocketList.put(ip, new DeviceSocket(clientSocket));
                    if (previousSocket != null) {
                        previousSocket.closeSocket();
                    }
                    // Notifying after the insert lets observers use the IP at once.
                    notifyDeviceRegistered(ip);
                }
            } catch (IOException e){
                e.printStackTrace();
            }
        }
    }

    /**
     * One accepted connection with a data output stream and a buffered input stream over it.
     */
    public static class DeviceSocket {

        private Socket socket;

        private DataOutputStream out;
        private BufferedInputStream in;

        /**
         * If either stream cannot be obtained, the socket is closed straight away.
         */
        public DeviceSocket(Socket socket){
            try {
                this.socket = socket;
                out = new DataOutputStream(this.socket.getOutputStream());
                in = new BufferedInputStream(this.socket.getInputStream());
            } catch (Exception e) {
                closeSocket();
            }
        }

        public boolean isClosed(){
            return socket.isClosed();
        }

        public void writeToSocket(byte[] bytesToWrite) throws IOException {
            out.write(bytesToWrite);
        }

        public byte[] readFromSocket(int responseTimeout, int responseSize) throws IOException {

            byte[] packetBuffer = new byte[responseSize];
            int off = 0;
            int remainingSize = responseSize;
            int readSize;

            // The timeout applies to each read call, not to the whole response; a read that waits
            // longer throws SocketTimeoutException.
            socket.setSoTimeout(responseTimeout);

            // read may return fewer bytes than asked, so it loops: for responseSize 10, reads of 4
            // then 6 move off 0→4→10 and remaining 10→6→0. A responseSize of 0 returns an empty
            // array without reading.
            while(remainingSize > 0) {
                readSize = in.read(packetBuffer, off, remainingSize);
                // -1 means the peer closed the stream; the EOFException makes the caller drop the
                // device.
                if (readSize < 0) {
                    throw new EOFException();
                }
                remainingSize -= readSize;
                off += readSize;
            }

            return packetBuffer;
        }

        public void closeSocket(){
            try {
                // Streams are closed before the socket itself.
                out.close();
                in.close();
                socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        public void flushOutputStream() throws IOException {
            out.flush();
        }

        public void clearInputStream() throws IOException {
            // Discards only bytes readable without blocking; bytes still in transit are not waited
            // for. Because read may return fewer than requested, available is checked again until
            // it reports zero.
            int availableSize = in.available();
            while (availableSize > 0){
                byte[] data = new byte[availableSize];
                in.read(data);

                availableSize = in.available();
            }
        }
    }
}
