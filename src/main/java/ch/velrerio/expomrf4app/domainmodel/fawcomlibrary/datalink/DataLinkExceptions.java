/*
 * Groups the checked exceptions raised by the data link: a framing mismatch, receiving with no
 * active socket, a read timeout, and a general failure such as a bad hello reply.
 */
package ch.velrerio.expomrf4app.domainmodel.fawcomlibrary.datalink;

public class DataLinkExceptions {
    /**
     * PACKET INTEGRITY EXCEPTION
     */
    public static class DataLinkPacketIntegrityException extends Exception{
        /**
         * Raised when a preamble, a postamble or the payload length is out of range.
         */
        public DataLinkPacketIntegrityException(String errorMessage){super(errorMessage);}
    }
    /**
     * SOCKET CLOSED EXCEPTION
     */
    public static class DataLinkSocketClosedException extends Exception{
        public DataLinkSocketClosedException(String errorMessage){super(errorMessage);}
    }

    /**
     * TIMEOUT EXCEPTION
     */
    public static class DataLinkTimeoutException extends Exception{}

    /**
     * DEVICE EXCEPTION
     */
    public static class DataLinkException extends Exception {
        /**
         * sayHello raises this when the reply carries a payload.
         */
        public DataLinkException(String errorMessage) {
            super(errorMessage);
        }
    }
}
