/*
 * Holds a fixed preamble text that frames a packet. addToArray writes the first eight bytes of
 * that text into the outgoing array. extract reads eight bytes from a received array, turns them
 * into a string and checks it against the stored text. The preamble is set once through the
 * constructor and cannot change afterwards. A mismatch is reported as the nested
 * PreambleException, so a caller can reject a packet before parsing the fields that follow.
 */
package ch.velrerio.expomrf4app.domainmodel.fawparameterclasslibrary;

import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Parameter class which encapsulates a preamble string for packet validation.
 */
public class Preamble8 implements IPreamble8 {

    /*------------------------------------------------------------------------------------------------
     * INSTANCE VARIABLES
     ------------------------------------------------------------------------------------------------*/
    private final String preambleString;

    /*------------------------------------------------------------------------------------------------
     * GETTER- AND SETTER-METHODS
     ------------------------------------------------------------------------------------------------*/
    @Override
    public String getPreambleString() {
      return preambleString;
    }

    /*------------------------------------------------------------------------------------------------
     * CONCATENATION METHODS
     ------------------------------------------------------------------------------------------------*/

    public Preamble8(String preamble) {
        preambleString = preamble;
    }

    @Override
    public void addToArray(byte[] txArray, AtomicInteger index) {
        // The string is encoded with the platform default charset and exactly preambleSize bytes
        // are copied. The preamble must therefore encode to at least eight bytes, and any bytes
        // beyond the eighth are not sent.
        byte[] preambleByteArray = preambleString.getBytes();

        for (int i = 0; i < preambleSize; i++) {
            txArray[index.getAndIncrement()] = preambleByteArray[i];
        }
    }

    @Override
    public void extract(byte[] rxData, AtomicInteger offSet) throws PreambleException {
        // The offset moves past all eight bytes before validation, so it has already advanced when
        // validate throws.
        String receivedPreamble = new String(Arrays.copyOfRange(rxData, offSet.get(), offSet.addAndGet(preambleSize)), Charset.defaultCharset());// TAG: neu evtl. fehleranfällig, evlt. String.valueOf() notwendig, um die Bytes als Char zu interpretieren
        validate(receivedPreamble);
    }

    /*------------------------------------------------------------------------------------------------
     * VALIDATION METHODS
     ------------------------------------------------------------------------------------------------*/
    @Override
    public void validate(String receivedPreamble) throws PreambleException {
        // This is an exact string comparison: any differing or extra character raises the
        // exception, whose message carries both the received and the expected text.
        if (!receivedPreamble.equals(preambleString)) {
            throw new PreambleException("Received preamble: " + receivedPreamble +
                    "Expected preamble: " + preambleString);
        }
    }

    /*------------------------------------------------------------------------------------------------
     * CLASS SPECIFIC CONSTANTS
     ------------------------------------------------------------------------------------------------*/
    private static final int preambleSize = 8;

    /*------------------------------------------------------------------------------------------------
     * CUSTOM EXCEPTION CLASS
     ------------------------------------------------------------------------------------------------*/
    static public class PreambleException extends Exception {
        public PreambleException(String message) {super(message); }
    }
}
