/*
 * Callback that receives the IP address of each newly accepted device connection.
 */
package ch.velrerio.expomrf4app.domainmodel.network;

public interface TcpServerSocketObserver {
    void onDeviceRegistered(String ipAddress);
}
