/*
 * Decodes a connection acknowledgement and reports whether a lock code is required.
 */
package ch.velrerio.expomrf4app.domainmodel.fawcomlibrary.devicelink.packets;

public interface IConnectionAck
{
    void decodePayload(byte[] payload);
    boolean lockCodeRequired();
}
