package ch.velrerio.expomrf4app.domainmodel.fawcomlibrary.devicelink;

import ch.velrerio.expomrf4app.domainmodel.fawcomlibrary.VelreRioDevice;
import ch.velrerio.expomrf4app.domainmodel.fawcomlibrary.IVelreRioDevice;
import ch.velrerio.expomrf4app.domainmodel.fawcomlibrary.datalink.DataLink;
import ch.velrerio.expomrf4app.domainmodel.fawcomlibrary.datalink.DataLinkExceptions;
import ch.velrerio.expomrf4app.domainmodel.fawcomlibrary.datalink.IDataLink;
import ch.velrerio.expomrf4app.domainmodel.fawcomlibrary.devicelink.packets.ConnectionAck;
import ch.velrerio.expomrf4app.domainmodel.fawcomlibrary.devicelink.packets.DeviceCredentials;
import ch.velrerio.expomrf4app.domainmodel.fawcomlibrary.devicelink.packets.DeviceLinkPacket;
import ch.velrerio.expomrf4app.domainmodel.fawcomlibrary.devicelink.packets.IConnectionAck;
import ch.velrerio.expomrf4app.domainmodel.network.ITcpServerSocket;
import ch.velrerio.expomrf4app.util.UnsignedByteBuffer;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/***
 * class DeviceLink
 * - service on top of data link
 *   - opens/closes socket
 *   - sends/receives data packets
 *   - provides commands to retrieve encoded queries
 ***/
public class DeviceLink implements IDeviceLink
{
    /**
     * Receive timeout for request replies, 10000 ms = 10 s.
     */
    public static final int DEVICE_LINKT_TIMEOUT_MS = 10000;

    // Decoded commands received or send out
    private static final int CMD_DEVICE_SAYS_HELLO = 0;
    /**
     * Replies from the device. Each request id below is its reply id plus 10000, e.g. 10020 is
     * answered by 20.
     */
    private static final int CMD_CONNECTION_REQUEST_ACK = 1;
    private static final int CMD_DISCONNECTION_REQUEST_ACK = 2;
    private static final int CMD_DEVICE_CREDENTIALS = 20;
    private static final int CMD_CLIENT_APP_DATA = 30;

    // Decoded commands for requests to the device
    private static final int CMD_SAY_HELLO = 10000;
    private static final int CMD_CONNECTION_REQUEST = 10001;
    private static final int CMD_DISCONNECTION_REQUEST = 10002;
    private static final int CMD_DEVICE_CREDENTIALS_REQUEST = 10020;
    private static final int CMD_DEVICE_APP_DATA_REQUEST = 10030;

    /**
     * Replaced by setDataLink; the link built in the constructor is then dropped without being
     * closed.
     */
    private IDataLink dataLink;

    @Inject
    public DeviceLink(ITcpServerSocket serverSocket)
    {
        dataLink = new DataLink(serverSocket);
    }

    /***
     * setDataLink: Overrides default data link, i.e. to apply a mock for testing
     * Caution: call this function **before** use!
     * @param link: Datalink to apply
     ***/
    public void setDataLink(IDataLink link)
    {
        dataLink = link;
    }

    /***
     * Requests data from device
     * @param command: command to request
     * @return: processed data retrieved
     * @throws DeviceLinkException
     ***/
    private byte[] request(int command) throws DeviceLinkExceptions.DeviceLinkException
    {
        // A request is the 4-byte command alone, with no payload.
        UnsignedByteBuffer buffer = new UnsignedByteBuffer(4);
        buffer.putUnsignedInt(command);

        // Any send or receive failure, including the timeout, surfaces as DeviceLinkException with
        // this fixed message.
        try
        {
            dataLink.sendMessage(buffer.array());
            return dataLink.receiveMessage(DEVICE_LINKT_TIMEOUT_MS);
        }
        catch(Exception e)
        {
            throw new DeviceLinkExceptions.DeviceLinkException("Failed to retrieve data from device!\n");
        }
    }

    /***
     * Retrieves device credentials, i.e. serial id and hw type
     * Note: connection to device (i.e. device manager) is established and closed in this function
     * @param socketIp: IP address of device to get credentials from
     * @return: API object containing credentials
     * @throws Exception
     ***/
    public DeviceCredentials getDeviceCredentials(String socketIp) throws Exception
    {
        DeviceLinkPacket packet = new DeviceLinkPacket();

        try
        {
            // The finally block closes the link even when selection, open or the request fails.
            dataLink.selectSocket(socketIp);
            dataLink.open();
            packet.decodePacket(request(CMD_DEVICE_CREDENTIALS_REQUEST));
        }
        catch(Exception e)
        {
            throw new DeviceLinkExceptions.DeviceLinkException("Requesting credentials failed!");
        }
        finally
        {
            dataLink.close();
        }

        // The command is checked only after the link is closed, so a wrong reply never leaves the
        // link open.
        if(packet.getCommand() != CMD_DEVICE_CREDENTIALS)
        {
            throw new DeviceLinkExceptions.DeviceLinkException("Received unexpected message");
        }
        else
        {
            // The payload is expected to be two unsigned 32-bit ints: device id, then type id.
            DeviceCredentials credentials = new DeviceCredentials();
            credentials.extractPayload(packet.getPayload());
            return credentials;
        }
    }

    /***
     * Exchanges hello messages
     * Note: Connection is open & closed in this function
     * @param socketIp: Socket IP
     * @throws Exception
     ***/
    @Override
    public void sayHello(String socketIp) throws Exception
    {
        DeviceLinkPacket packet = new DeviceLinkPacket();

        try
        {
            dataLink.selectSocket(socketIp);
            dataLink.open();
            packet.decodePacket(request(CMD_SAY_HELLO));
        }
        catch(Exception e)
        {
            // Wraps the cause's message; a wrong reply below is still reported as
            // DeviceLinkException.
            throw new Exception("Unable to open device link because...\n\n" + e.getMessage());
        }
        finally
        {
            dataLink.close();
        }

        if(packet.getCommand() != CMD_DEVICE_SAYS_HELLO)
        {
            throw new DeviceLinkExceptions.DeviceLinkException("Received unexpected message");
        }

        // Hellos exchanged
    }

    /***
     * Opens a communication to the given device
     * Note: Connection to device is established here, but to be closed independently (i.e. useful while sending multiple packets)
     * @param device: Device to communicate with
     * @return: true if connected, false if the device is locked
     * @throws Exception
     ***/
    @Override
    public boolean openCommunication(IVelreRioDevice device) throws Exception
    {
        // Unlike the other requests, the link stays open on success so that sendPacket and
        // receivePacket can follow.
        DeviceLinkPacket packet = new DeviceLinkPacket();

        // Open socket
        try
        {
            dataLink.selectSocket(device.getSocketIp());
            dataLink.open();
            packet.decodePacket(request(CMD_CONNECTION_REQUEST));
        }
        catch(Exception e)
        {
            // No close is done here, so a failure leaves the link as open, selection and request
            // left it.
            throw new Exception(e.getMessage());
        }

        if(packet.getCommand() != CMD_CONNECTION_REQUEST_ACK)
        {
            throw new DeviceLinkExceptions.DeviceLinkException("Received unexpected message");
        }

        IConnectionAck connectionAck = new ConnectionAck();
        connectionAck.decodePayload(packet.getPayload());

        // Return if device is locked or not
        if(connectionAck.lockCodeRequired())
        {
            device.setConnected(false);
            return false; // Device locked!
        }
        else
        {
            device.setConnected(true);
            return true;
        }
    }

    /***
     * Exchanges close messages
     * Closes (and detaches) the link to the device
     * @param device: Device to close connection to
     * @throws Exception
     ***/
    @Override
    public void closeCommunication(IVelreRioDevice device) throws Exception
    {
        DeviceLinkPacket packet = new DeviceLinkPacket();

        try
        {
            // Uses the link opened by openCommunication; it is not reopened here.
            packet.decodePacket(request(CMD_DISCONNECTION_REQUEST));
        }
        catch(Exception e)
        {
            throw new Exception("Unable to close device link socket!\n\n" + e.getMessage());
        }

        if(packet.getCommand() != CMD_DISCONNECTION_REQUEST_ACK)
        {
            throw new DeviceLinkExceptions.DeviceLinkException("Received unexpected message");
        }

        // The device is marked disconnected and the link closed only after a matching ack.
        device.setConnected(false);

        dataLink.close();
    }

    /***
     * Sends a command to the device
     * Pre-condition: Device is connected
     * @param packet : packet to send out
     * @throws Exception
     ***/
    @Override
    public void sendPacket(byte[] packet) throws Exception
    {
        sendCommand(packet);
    }

    /***
     * Sends out data to device
     * @param packet: data to send out
     * @throws Exception
     ***/
    private void sendCommand(byte[] packet) throws Exception
    {
        // Frames the caller's bytes behind the 4-byte app-data request id, e.g. a 3-byte payload
        // goes out as 7 bytes.
        DeviceLinkPacket deviceLinkPacket = new DeviceLinkPacket();
        deviceLinkPacket.setCommand(CMD_DEVICE_APP_DATA_REQUEST);
        deviceLinkPacket.setPayload(packet);

        dataLink.sendMessage(deviceLinkPacket.encodePacket());
    }

    /***
     * receivePacket: receives a packet from device
     * @param timeoutMs: timeout for receiving data
     * @return: Packet received (Note: packet has already been decoded, so payload is enough - attention: check payload size if unsure to decode properly!)
     * @throws DataLinkSocketClosedException
     *         DataLinkTimeoutException
     *         DataLinkPacketIntegrityException
     *         DeviceLinkException - if packet received is not of expected type!
     ***/
    @Override
    public byte[] receivePacket(int timeoutMs) throws DataLinkExceptions.DataLinkSocketClosedException, DataLinkExceptions.DataLinkTimeoutException, DataLinkExceptions.DataLinkPacketIntegrityException, DeviceLinkExceptions.DeviceLinkException
    {
        DeviceLinkPacket responsePacket = new DeviceLinkPacket();
        responsePacket.decodePacket(dataLink.receiveMessage(timeoutMs));

        // Only app-data replies are accepted; any other command id is reported together with the
        // expected id.
        if(responsePacket.getCommand() != CMD_CLIENT_APP_DATA)
        {
            throw new DeviceLinkExceptions.DeviceLinkException("Received unexpected message!\n\nExpected command ID: " + CMD_CLIENT_APP_DATA + "\nReceived command ID: " + responsePacket.getCommand());
        }
        return responsePacket.getPayload();
    }

    @Override
    public List<IVelreRioDevice> searchDevices(int deviceType)
    {
        List<IVelreRioDevice> fawDeviceList = new ArrayList<IVelreRioDevice>();
        // Each listed device is queried in turn. getDeviceCredentials opens and closes the link
        // for each one.
        List<String> connectedFawDevicesSocketIpList = dataLink.getListOfConnectedFawDevices();

        for (String socketIp : connectedFawDevicesSocketIpList)
        {
            try
            {
                DeviceCredentials credentials = getDeviceCredentials(socketIp);
                // The unsigned type id, held in a long, is compared against the int argument.
                if(credentials.getDeviceTypeId() == deviceType) fawDeviceList.add(new VelreRioDevice(credentials, socketIp));
            }
            catch (Exception e)
            {
                // A device that fails to answer is skipped, so one failure does not abort the
                // whole search.
                e.printStackTrace();
            }
        }

        return fawDeviceList;
    }
}
