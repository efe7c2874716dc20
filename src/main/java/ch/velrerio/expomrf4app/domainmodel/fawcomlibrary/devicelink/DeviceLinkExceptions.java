/*
 * Groups the exception types for device link commands; DeviceLinkException carries a message,
 * while NotImplementedException has none.
 */
package ch.velrerio.expomrf4app.domainmodel.fawcomlibrary.devicelink;

/***
 * class DeviceLinkExceptions
 * Error implementations regarding device link commands
 ***/
public class DeviceLinkExceptions
{
    public static class DeviceLinkException extends Exception
    {
        public DeviceLinkException(String errorMessage)
        {
            super(errorMessage);
        }
    }

    /**
     * No constructor is declared, so only the default one without a message exists.
     */
    public static class NotImplementedException extends Exception
    {

    }
}
