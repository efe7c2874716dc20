/*
 * Decodes a connection acknowledgement payload into one lock flag.
 */
package ch.velrerio.expomrf4app.domainmodel.fawcomlibrary.devicelink.packets;

public class ConnectionAck implements IConnectionAck
{
    private boolean lockedCodeFlag;

    @Override
    public void decodePayload(byte[] payload)
    {
        int rxpt = 0;
        // Reads only the first byte; any nonzero value means a lock code is required.
        lockedCodeFlag = (payload[rxpt++] & 0xFF) > 0;
    }

    @Override
    public boolean lockCodeRequired()
    {
        return lockedCodeFlag;
    }
}
