/*
 * Contract for a device record: its credentials, the socket IP it is reached on, and a settable
 * connected flag.
 */
package ch.velrerio.expomrf4app.domainmodel.fawcomlibrary;

import ch.velrerio.expomrf4app.domainmodel.fawcomlibrary.devicelink.packets.IDeviceCredentials;

public interface IVelreRioDevice {

    IDeviceCredentials getDeviceCredentials();

    String getSocketIp();

    boolean isConnected();

    void setConnected(boolean isConnected);
}
