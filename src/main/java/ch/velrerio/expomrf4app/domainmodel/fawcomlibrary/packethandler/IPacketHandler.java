package ch.velrerio.expomrf4app.domainmodel.fawcomlibrary.packethandler;

import ch.velrerio.expomrf4app.domainmodel.fawcomlibrary.devicelink.DeviceLinkExceptions;

/**
 * Request/response layer over a device link. The request overloads without a timeout argument use
 * the implementation's default timeout. Send and receive failures reach callers of request and
 * receive only as DeviceLinkException, while sendPacket can throw any Exception. request takes the
 * ID as an int, which is widened to IPacket's long ID.
 */
public interface IPacketHandler
{
    /**
     * Builds and sends a packet with the given parameters. Wrapper for {@link IDeviceLink#sendPacket(byte[])}.
     * @param packet An instance of IPacket containing the packet ID (long) and the payload (byte[]).
     */
    void sendPacket(final IPacket packet) throws Exception;

    /**
     * Receives a packet. Wraps {@link IDeviceLink#receivePacket}.
     *
     * @return A new IPacket instance.
     * @throws DeviceLinkExceptions.DeviceLinkException If any error occurs.
     */
    IPacket receive(int timeoutMs) throws DeviceLinkExceptions.DeviceLinkException;

    /**
     * Sends a packet and receives a packet. Wrapper for {@link IDeviceLink#sendPacket(byte[])} and {@link IDeviceLink#receivePacket(int)}.
     * @param packetId Packet ID. Sent to Device.
     * @return IPacket instance with received packet data.
     * @throws DeviceLinkExceptions.DeviceLinkException If any error occurs.
     */
    IPacket request(final int packetId) throws DeviceLinkExceptions.DeviceLinkException;

    /**
     * Sends a packet and receives a packet. Wrapper for {@link IDeviceLink#sendPacket(byte[])} and {@link IDeviceLink#receivePacket(int)}.
     * @param packetId Packet ID. Sent to Device.
     * @return IPacket instance with received packet data.
     * @throws DeviceLinkExceptions.DeviceLinkException If any error occurs.
     */
    IPacket request(final int packetId, final int timeoutMs) throws DeviceLinkExceptions.DeviceLinkException;

    /**
     * Sends a packet and receives a packet. Wrapper for {@link IDeviceLink#sendPacket(byte[])} and {@link IDeviceLink#receivePacket(int)}.
     * @param packetId Packet ID. Sent to Device.
     * @param payload Payload byte array. Sent to Device.
     * @return IPacket instance with received packet data.
     * @throws DeviceLinkExceptions.DeviceLinkException If any error occurs.
     */
    IPacket request(final int packetId, final byte[] payload) throws DeviceLinkExceptions.DeviceLinkException;

    /**
     * Sends a packet and receives a packet. Wrapper for {@link IDeviceLink#sendPacket(byte[])} and {@link IDeviceLink#receivePacket(int)}.
     * @param packetId Packet ID. Sent to Device.
     * @param payload Payload byte array. Sent to Device.
     * @return IPacket instance with received packet data.
     * @throws DeviceLinkExceptions.DeviceLinkException If any error occurs.
     */
    IPacket request(final int packetId, final byte[] payload, final int timeoutMs) throws DeviceLinkExceptions.DeviceLinkException;
}
