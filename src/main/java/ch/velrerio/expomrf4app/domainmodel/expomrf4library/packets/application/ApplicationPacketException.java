/*
 * Checked exception for replies whose packet ID, preamble or table ID is unexpected.
 */
package ch.velrerio.expomrf4app.domainmodel.expomrf4library.packets.application;

public class ApplicationPacketException extends Exception
{
    public ApplicationPacketException(String message)
    {
        super(message);
    }
}
