/*
 * Carries WiFi parameters in two roles: credentials with an update flag for the settings packet,
 * and a connected flag with a network name for the status packet. addToArray and
 * extractSettingsPacket share one fixed 100-byte layout: a flag byte, the SSID length, a 32-byte
 * SSID field, the password length, a 63-byte password field and two padding bytes.
 * extractStatusPacket parses a separate 36-byte block. Each of these methods moves the shared
 * index past its whole block whatever the lengths inside it, so the fields that follow stay
 * aligned.
 */
package ch.velrerio.expomrf4app.domainmodel.fawparameterclasslibrary;

import ch.velrerio.expomrf4app.util.UnsignedByteBuffer;

import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

public class Wifi implements IWifi {

    /*------------------------------------------------------------------------------------------------
     * INSTANCE VARIABLES
     ------------------------------------------------------------------------------------------------*/
    private boolean updateComSettings      = false;
    private String  ssid                   = "";
    private int     passwordSize           = 0;
    private String  password               = "";
    private boolean connected   = false;
    /**
     * ssidSize is shared by both roles. Both extract methods overwrite it, and addToArray uses it
     * as the number of SSID bytes to send.
     */
    private int     ssidSize    = 0;
    private String  connectedSsid = "";

    /*------------------------------------------------------------------------------------------------
     * SETTER-METHODS for peripheral status packet
     ------------------------------------------------------------------------------------------------*/
    @Override
    public void setConnected(boolean connected) {
        this.connected = connected;
    }

    @Override
    public void setConnectedSsid(String ssidName) {
        this.connectedSsid = ssidName;
    }

    /*------------------------------------------------------------------------------------------------
     * SETTER-METHODS for peripheral settings packet
     ------------------------------------------------------------------------------------------------*/
    @Override
    public void setPassword(String password) {
        this.password = password;
    }

    @Override
    public void setPasswordSize(int passwordSize) {
        this.passwordSize = passwordSize;
    }

    @Override
    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    @Override
    public void setSsidSize(int ssidSize) {
        this.ssidSize = ssidSize;
    }

    @Override
    public void setUpdateComSettings(boolean updateComSettings) {
        this.updateComSettings = updateComSettings;
    }

    @Override
    public boolean isUpdateComSettings() {
        return updateComSettings;
    }

    /*------------------------------------------------------------------------------------------------
     * GETTER METHODS (for peripheral settings)
     ------------------------------------------------------------------------------------------------*/

    @Override
    public String getSsid() {
        return ssid;
    }

    @Override
    public int getPasswordSize() {
        return passwordSize;
    }

    @Override
    public String getPassword() {
        return password;
    }

    /*------------------------------------------------------------------------------------------------
     * GETTER METHODS (for peripheral status)
     ------------------------------------------------------------------------------------------------*/
    @Override
    public boolean isConnected() {
        return connected;
    }

    @Override
    public int getSsidSize() {
        return ssidSize;
    }

    @Override
    public String getConnectedSsid() {
        return connectedSsid;
    }



    /*------------------------------------------------------------------------------------------------
     * PACKET CONCATENATION
     ------------------------------------------------------------------------------------------------*/
    @Override
    public void addToArray(byte[] txData, AtomicInteger index) { // only for wifi settings concatenation
        byte[] auxByteArray; // used to cast strings into byte arrays for concatenation

        // Only bit 0 is defined, so with updateComSettings false the flag byte is written as 0.
        byte comSettingFlags = 0;

        if (updateComSettings)
            comSettingFlags |= UPDATE_COM_SETTINGS__BIT_MASK;
        txData[index.getAndIncrement()] = comSettingFlags;

        // add ssid
        txData[index.getAndIncrement()] = (byte)ssidSize;
        // ssidSize, not the string length, decides how many bytes are copied. It must therefore
        // match the encoded length of ssid and stay at or below 32.
        auxByteArray = ssid.getBytes();
        for (int i = 0; i < ssidSize; i++) {
            // Bytes are written at index plus i without moving the index, so the unused tail of
            // the field keeps whatever the array already held.
            txData[index.get() + i] = auxByteArray[i];
        }
        // Skipping the full field width keeps the password length byte at a fixed position, 34
        // bytes after the block start, whatever the SSID length.
        index.addAndGet(MAX_SSID_SIZE);

        // add password
        txData[index.getAndIncrement()] = (byte)passwordSize;
        // The password follows the same scheme as the SSID: passwordSize bytes are copied into a
        // 63-byte field, after which the index sits 98 bytes after the start.
        auxByteArray = password.getBytes();
        for (int i = 0; i < passwordSize; i++) {
            txData[index.get() + i] = auxByteArray[i];
        }
        index.addAndGet(MAX_PASSWORD_SIZE);

        // The two padding bytes bring the block to the 100 bytes that extractSettingsPacket
        // consumes.
        index.addAndGet(2*comSettingPaddingBytes);
    }

    @Override
    public void extractStatusPacket(byte[] rxData, AtomicInteger offSet) throws WifiParemeterException {
        int inData; // auxiliary variable

        // extract connected flag
        inData = rxData[offSet.getAndIncrement()];
        connected = (inData & CONNECTED__BIT_MASK) > 0;

        // Skips the two padding bytes after the flag byte, so the SSID length byte sits 3 bytes
        // after the block start.
        offSet.getAndAdd(2 * statusPacketPaddingBytes);

        if (connected) {
            // new: SSID-Size should be a varible instead of hardcoded constant
            inData = 0x000000FF & rxData[offSet.getAndIncrement()];
            ssidSize = inData;
            // A length above 32 would reach past the SSID field, so it is rejected. The exception
            // leaves ssidSize holding that value and the offset already past the length byte.
            if ((inData) > SSID_ARRAY_SIZE) {
                throw new WifiParemeterException("Value of SSID-Size is invalid!");
            }
            /* extract SSID */
            connectedSsid = new String(Arrays.copyOfRange(rxData, offSet.get(), offSet.get() + ssidSize), Charset.defaultCharset());
        }
        else {
            // deduct padding and dont read ssid
            ssidSize = 0;
            connectedSsid = "";
            // The length byte is still skipped unread, so both branches leave the offset at the
            // same place.
            offSet.getAndIncrement();
        }
        // The SSID is copied without moving the offset. Advancing by the whole field here gives a
        // 36-byte block in either case: 1 flag byte, 2 padding bytes, 1 length byte and 32 SSID
        // bytes.
        offSet.getAndAdd(SSID_ARRAY_SIZE);

    }

    @Override
    public void extractSettingsPacket(byte[] packet, AtomicInteger index) {
        // The whole 100-byte block is copied and the shared index is advanced past it at once;
        // parsing then moves only the buffer's own position.
        UnsignedByteBuffer ubb = new UnsignedByteBuffer(Arrays.copyOfRange(packet, index.get(), index.addAndGet(100)));

        // extract update flag - case for receiving wifi settings
        int inData = ubb.getUnsignedByte();
        updateComSettings = (inData & UPDATE_COM_SETTINGS__BIT_MASK) > 0;

        ssidSize = ubb.getUnsignedByte();
        // The SSID bytes are taken by length from the buffer's array, and then the position jumps
        // over the full 32-byte field so the password length is read at offset 34.
        byte[] ssidNameTemp = Arrays.copyOfRange(ubb.array(), ubb.position(), ubb.position()+ssidSize);
        ubb.position(ubb.position() + MAX_SSID_SIZE);
        ssid = new String(ssidNameTemp, Charset.defaultCharset());

        passwordSize = ubb.getUnsignedByte();
        byte[] passwordTemp = Arrays.copyOfRange(ubb.array(), ubb.position(), ubb.position()+passwordSize);
        ubb.position(ubb.position() + MAX_PASSWORD_SIZE);
        password = new String(passwordTemp, Charset.defaultCharset());

    }

    /*------------------------------------------------------------------------------------------------
     * CONSTANTS
     ------------------------------------------------------------------------------------------------*/
    private static final int MAX_PASSWORD_SIZE      = 63;
    /**
     * MAX_SSID_SIZE and MAX_PASSWORD_SIZE are the field widths of the settings layout, while
     * SSID_ARRAY_SIZE is the SSID field width of the status layout.
     */
    private static final int MAX_SSID_SIZE          = 32;
    private static final int SSID_ARRAY_SIZE        = 32;

    private static final int UPDATE_COM_SETTINGS__BIT_MASK    = 0b00000001;
    private static final int CONNECTED__BIT_MASK    = 0b0000000000000001;

    private static final int statusPacketPaddingBytes = 1; // number of byte paddings in this packet
    private static final int comSettingPaddingBytes = 1; // number of paddings in this packet

    /*------------------------------------------------------------------------------------------------
     * CUSTOM EXCEPTIONS
     ------------------------------------------------------------------------------------------------*/
    static public class WifiParemeterException extends Exception {
        public WifiParemeterException(String message) {super(message); }
    }

}
