/*
 * Converts between raw device bytes and an id-plus-payload packet. The layout is a 4-byte id
 * header followed directly by the payload. decode fills both fields from received bytes, and
 * encode builds a new array from them.
 */
package ch.velrerio.expomrf4app.domainmodel.fawcomlibrary.packethandler;

import ch.velrerio.expomrf4app.util.UnsignedByteBuffer;

import java.util.Arrays;

public class Packet implements IPacket
{
    private final int HEADER_SIZE = 4;
    private long packetId;
    private byte[] payload;

    @Override
    public void decode(byte[] rxData)
    {
        // Bytes shorter than HEADER_SIZE make copyOfRange throw. Exactly 4 bytes gives an empty,
        // non-null payload.
        UnsignedByteBuffer data = new UnsignedByteBuffer(rxData);

        this.packetId = data.getUnsignedInt();
        this.payload = Arrays.copyOfRange(rxData, HEADER_SIZE, rxData.length);
    }

    @Override
    public byte[] encode()
    {
        // A null payload counts as zero length, so encode returns just the 4-byte header. For
        // example, id 7 with no payload encodes to 4 bytes.
        int payloadsize = (payload == null ? 0 : payload.length);
        UnsignedByteBuffer bb = new UnsignedByteBuffer(HEADER_SIZE + payloadsize);
        bb.putUnsignedInt(packetId);
        if(payloadsize > 0)
        {
            bb.putUnsignedByteArray(payload);
        }

        return bb.array();
    }

    @Override
    public long getPacketId() {
        return packetId;
    }

    @Override
    public void setPacketId(final long packetId) {
        this.packetId = packetId;
    }

    @Override
    public byte[] getPayload() {
        return payload;
    }

    @Override
    public void setPayload(final byte[] payload) {
        // The caller's array is stored as is, so later changes to it show up in encode.
        this.payload = payload;
    }
}
