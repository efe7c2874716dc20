/*
 * Contract for a packet made of a numeric id and a byte payload.
 */
package ch.velrerio.expomrf4app.domainmodel.fawcomlibrary.packethandler;

public interface IPacket
{
    void decode(byte[] rxData);
    byte[] encode();
    long getPacketId();
    void setPacketId(final long packetId);
    byte[] getPayload();
    void setPayload(final byte[] payload);
}
