package ch.velrerio.expomrf4app.domainmodel.fawcomlibrary.datalink;

import java.util.List;

public interface IDataLink {

    List<String> getListOfConnectedFawDevices();

    /**
     * Select the active input / outputstream. In order to receive or send any payload,
     * activeSocketUuid has to be set.
     *
     * @param deviceSocketIp IP address of the FaWDevice that you want to perform actions on
     */
    void selectSocket(String deviceSocketIp);

    /**
     * Send a message using the active input / output stream. Any action requires activeSocketUuid
     * to be set to working socket connection.
     *
     * @param payload; Payload that will be sent via the Socket Output stream
     * @throws Exception : Possible exceptions from the required sub methods
     */
    void sendMessage(byte[] payload) throws Exception;

    /**
     * Joint method to receive and extract a data link compliant packet
     *
     * @param timeoutMs Receive timeout in milliseconds
     * @return Payload received
     */
    byte[] receiveMessage(int timeoutMs) throws DataLinkExceptions.DataLinkTimeoutException, DataLinkExceptions.DataLinkSocketClosedException, DataLinkExceptions.DataLinkPacketIntegrityException;

    /**
     * @return: IP of the activeSocketUuid
     */
    String getActiveSocketIp();

    void open() throws Exception;

    void close() throws Exception;
}
