/*
 * Converts between raw bytes and a command plus payload, where a four-byte unsigned command header
 * is followed by the payload bytes. DeviceLink encodes outgoing app data with it and decodes each
 * reply to check its command.
 */
package ch.velrerio.expomrf4app.domainmodel.fawcomlibrary.devicelink.packets;

import ch.velrerio.expomrf4app.util.UnsignedByteBuffer;

import java.util.Arrays;

public class DeviceLinkPacket implements IDeviceLinkPacket
{
    private static final int HEADER_SIZE = 4;
    private long command;
    private byte[] payload;

    @Override
    public byte[] encodePacket()
    {
        // A null payload encodes as a header-only packet, e.g. command 10030 gives four bytes.
        int payloadSize = payload == null ? 0 : payload.length;
        UnsignedByteBuffer txData = new UnsignedByteBuffer(payloadSize + HEADER_SIZE);

        txData.putUnsignedInt(command);      // decodedCommand

        if(payload != null)
            txData.putUnsignedByteArray(payload); // Data

        return txData.array();
    }

    @Override
    public void decodePacket(byte[] packet)
    {
        UnsignedByteBuffer txData = new UnsignedByteBuffer(Arrays.copyOfRange(packet, 0, HEADER_SIZE));

        command = txData.getUnsignedInt();        // decodedCommand

        // Copies everything after the header, so a four-byte packet yields an empty payload, not
        // null.
        payload = Arrays.copyOfRange(packet, HEADER_SIZE, packet.length);
    }

    @Override
    public byte[] getPayload()
    {
        return payload;
    }

    @Override
    public void setPayload(byte[] pl)
    {
        payload = pl;
    }

    @Override
    public long getCommand()
    {
        return command;
    }

    @Override
    public void setCommand(long cmd)
    {
        command = cmd;
    }
}
