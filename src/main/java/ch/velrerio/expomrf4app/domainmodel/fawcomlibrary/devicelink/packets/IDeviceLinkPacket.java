/*
 * Defines packing a command and payload into bytes and back, with accessors for both parts.
 */
package ch.velrerio.expomrf4app.domainmodel.fawcomlibrary.devicelink.packets;

/**
 * IDeviceLinkPacket
 * Device link packet wrapper interface
 */
public interface IDeviceLinkPacket
{
    byte[] encodePacket();
    void decodePacket(byte[] packet);
    byte[] getPayload();
    void setPayload(byte[] pl);
    long getCommand();
    void setCommand(long cmd);
}
