/*
 * Sends Packet objects over an IDeviceLink and turns the replies back into Packet objects. Each
 * request overload fills in a null payload and/or the default timeout and ends in the
 * four-argument request. That method encodes and sends one packet, then blocks on the link for one
 * reply and decodes it. Any failure in sending, receiving or decoding is printed and rethrown as a
 * DeviceLinkException with a fixed message.
 */
package ch.velrerio.expomrf4app.domainmodel.fawcomlibrary.packethandler;

import ch.velrerio.expomrf4app.domainmodel.fawcomlibrary.devicelink.DeviceLinkExceptions;
import ch.velrerio.expomrf4app.domainmodel.fawcomlibrary.devicelink.IDeviceLink;

public class PacketHandler implements IPacketHandler
{
    /**
     * Default reply wait of 20000 ms (20 s), used by the overloads that take no timeout.
     */
    public static final int PACKETHANDLER_TIMEOUT_MS = 20000;

    private final IDeviceLink deviceLink;

    public PacketHandler(final IDeviceLink deviceLink)
    {
        this.deviceLink = deviceLink;
    }

    @Override
    public void sendPacket(final IPacket packet) throws Exception
    {
        // The link is never set after construction, so a handler built with null fails on every
        // send.
        if(this.deviceLink == null)
        {
            throw new PacketHandler.NullReferenceException("No device link referenced!");
        }

        this.deviceLink.sendPacket(packet.encode());
    }

    @Override
    public IPacket request(final int packetId) throws DeviceLinkExceptions.DeviceLinkException {
        return request(packetId, null, PACKETHANDLER_TIMEOUT_MS);
    }

    @Override
    public IPacket request(final int packetId, final int timeoutMs) throws DeviceLinkExceptions.DeviceLinkException {
        return request(packetId, null, timeoutMs);
    }

    @Override
    public IPacket request(final int packetId, final byte[] payload) throws DeviceLinkExceptions.DeviceLinkException {
        return request(packetId, payload, PACKETHANDLER_TIMEOUT_MS);
    }

    @Override
    public IPacket request(final int packetId, final byte[] payload, final int timeoutMs) throws DeviceLinkExceptions.DeviceLinkException {
        // The int packetId is widened to long by setPacketId. A null payload is sent as a
        // header-only packet.
        final IPacket txPacket = new Packet();
        txPacket.setPacketId(packetId);
        txPacket.setPayload(payload);

        try
        {
            this.sendPacket(txPacket);
            final IPacket rxPacket = new Packet();
            rxPacket.decode(deviceLink.receivePacket(timeoutMs));
            return rxPacket;
        }
        catch (Exception e)
        {
            // This also catches the NullReferenceException from sendPacket. The original exception
            // is only printed, and callers see the generic message.
            e.printStackTrace();
            throw new DeviceLinkExceptions.DeviceLinkException("Failed to retrieve data from device\n");
        }
    }

    @Override
    public IPacket receive(final int timeoutMs) throws DeviceLinkExceptions.DeviceLinkException
    {
        IPacket rxPacket = new Packet();
        try
        {
            // With a null link, the NullPointerException thrown here is wrapped in the same
            // DeviceLinkException.
            rxPacket.decode(deviceLink.receivePacket(timeoutMs));
            return rxPacket;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            throw new DeviceLinkExceptions.DeviceLinkException("Failed to retrieve data from device\n");
        }
    }

    public static class NullReferenceException extends Exception
    {
        public NullReferenceException(final String message) { super(message); }
    }
}
