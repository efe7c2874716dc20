/*
 * Plain record pairing a device's credentials with the socket IP used to reach it, plus a
 * connected flag that callers set and read.
 */
package ch.velrerio.expomrf4app.domainmodel.fawcomlibrary;

import ch.velrerio.expomrf4app.domainmodel.fawcomlibrary.devicelink.packets.DeviceCredentials;
import ch.velrerio.expomrf4app.domainmodel.fawcomlibrary.devicelink.packets.IDeviceCredentials;

public class VelreRioDevice implements IVelreRioDevice {

    private final IDeviceCredentials deviceCredentials;

    /**
     * Starts false and only changes through setConnected; nothing here tracks the socket's real
     * state.
     */
    private boolean isConnected;

    private final String socketIp;

    /**
     * Accepts the concrete DeviceCredentials but stores it as the interface; credentials and IP
     * are fixed for the object's lifetime.
     */
    public VelreRioDevice(DeviceCredentials deviceCredentials, String socketIp)
    {
        this.deviceCredentials = deviceCredentials;
        this.socketIp = socketIp;
    }

    @Override
    public IDeviceCredentials getDeviceCredentials()
    {
        return deviceCredentials;
    }

    @Override
    public String getSocketIp() {return this.socketIp;}

    @Override
    public boolean isConnected() {
        return this.isConnected;
    }

    @Override
    public void setConnected(boolean connected) {
        this.isConnected = connected;
    }
}
