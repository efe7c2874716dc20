package ch.velrerio.expomrf4app.domainmodel.fawcomlibrary.devicelink;

/***
 * class DeviceTypeIds
 * IDs to specify different products
 ***/
public class DeviceTypeIds
{
    /**
     * Matched against the type id from DeviceCredentials by searchDevices.
     */
    public static final int DEVICE_TYPE_ID_EXPOM_RF4 = 101;
}
