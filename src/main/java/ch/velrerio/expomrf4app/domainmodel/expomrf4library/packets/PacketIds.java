/*
 * Numeric packet identifiers shared by the packet classes. In the readers here, a five-digit
 * request ID is answered by a four-digit reply ID that is checked on receipt: BandNamesListPacket
 * sends 12112 and accepts only 2109, and CalibrationDataPacket sends 12002 and accepts only 2001.
 */
package ch.velrerio.expomrf4app.domainmodel.expomrf4library.packets;

public class PacketIds
{
    public static final int PACKET_ID_SYSTEM_STATUS                   =  1101;
    public static final int PACKET_ID_SYSTEM_SETTINGS                 =  1102;
    public static final int PACKET_ID_CALIBRATION_DATA_READ_OUT       =  2001;
    public static final int PACKET_ID_MEASUREMENT_SETTINGS_READ_OUT   =  2101;
    public static final int PACKET_ID_MEASUREMENT_DATA                =  2103;
    public static final int PACKET_ID_SCAN_REQUEST_ACK                =  2108;
    public static final int PACKET_ID_LIST_OF_BAND_NAMES              =  2109;
    /**
     * No fixed offset links the names: REQUEST_SYSTEM_STATUS is 11105 while SYSTEM_STATUS is 1101,
     * but REQUEST_SCAN 12108 sits beside SCAN_REQUEST_ACK 2108, so pairs cannot be computed from
     * one another.
     */
    public static final int PACKET_ID_REQUEST_SYSTEM_SETTINGS         = 11104;
    public static final int PACKET_ID_SET_SYSTEM_SETTINGS             = 11103;
    public static final int PACKET_ID_REQUEST_SYSTEM_STATUS           = 11105;
    public static final int PACKET_ID_REQUEST_CALIBRATION             = 12002;
    public static final int PACKET_ID_REQUEST_MEASUREMENT_SETTINGS    = 12102;
    public static final int PACKET_ID_MEASUREMENT_SETTINGS            = 12101;
    public static final int PACKET_ID_REQUEST_ACTIVE_LIST_OF_BAND_NAMES = 12112;
    public static final int PACKET_ID_REQUEST_SINGLE_SAMPLE           = 12107;
    public static final int PACKET_ID_REQUEST_SCAN                    = 12108;
}
