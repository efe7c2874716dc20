/*
 * Contract for a TCP server that accepts device connections keyed by each peer's IP string and
 * lets callers write to, read fixed-size responses from, flush and drain each one.
 */
package ch.velrerio.expomrf4app.domainmodel.network;

import java.util.List;

public interface ITcpServerSocket {
    void registerObserver(TcpServerSocketObserver observer);
    void removeObserver(TcpServerSocketObserver observer);
    void startServer();
    void stopServer();
    List<String> getAvailableSocketIps();
    void writeToSocket(String socketIp, byte[] bytesToWrite) throws Exception;
    byte[] receiveFromSocket(String socketIp, int responseTimeout, int offset, int responseSize);
    void flushOutputStream(String socketIp) throws Exception;
    void clearInputStream(String socketIp) throws Exception;
}
