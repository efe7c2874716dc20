package ch.velrerio.expomrf4app.domainmodel.fawcomlibrary.devicelink;

import ch.velrerio.expomrf4app.domainmodel.fawcomlibrary.IVelreRioDevice;
import ch.velrerio.expomrf4app.domainmodel.fawcomlibrary.datalink.DataLinkExceptions;

import java.util.List;

/***
 * Interface IDeviceLink
 * - service on top of data link
 *   - opens/closes socket
 *   - sends/receives data packets
 *   - provides commands to retrieve encoded queries
 ***/
public interface IDeviceLink
{
    /**
     * Opens, exchanges hello and closes the link in one call.
     */
    void sayHello(String socketIp) throws Exception;
    /**
     * Leaves the link open; false means the device requires a lock code.
     */
    boolean openCommunication(IVelreRioDevice device) throws Exception;
    void closeCommunication(IVelreRioDevice device) throws Exception;
    void sendPacket(byte[] packet) throws Exception;
    /**
     * Returns the payload only, without the command header.
     */
    byte[] receivePacket(int timeoutMs) throws DataLinkExceptions.DataLinkSocketClosedException, DataLinkExceptions.DataLinkTimeoutException, DataLinkExceptions.DataLinkPacketIntegrityException, DeviceLinkExceptions.DeviceLinkException;
    List<IVelreRioDevice> searchDevices(int deviceType);
}
