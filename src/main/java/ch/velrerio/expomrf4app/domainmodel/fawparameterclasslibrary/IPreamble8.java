/*
 * Contract for a packet preamble that is written out, read back and checked against a header
 * string. Checking and reading can fail with PreambleException.
 */
package ch.velrerio.expomrf4app.domainmodel.fawparameterclasslibrary;

import java.util.concurrent.atomic.AtomicInteger;

public interface IPreamble8 {

    void addToArray(byte[] toSend, AtomicInteger element_index);

    void validate(String header) throws Preamble8.PreambleException;

    void extract(byte[] rcv, AtomicInteger index) throws Preamble8.PreambleException;


    String getPreambleString();

}
