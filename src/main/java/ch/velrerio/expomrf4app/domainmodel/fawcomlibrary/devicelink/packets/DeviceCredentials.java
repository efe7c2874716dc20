/*
 * Holds a device id and a device type id, set directly or extracted from a credentials payload.
 */
package ch.velrerio.expomrf4app.domainmodel.fawcomlibrary.devicelink.packets;

import ch.velrerio.expomrf4app.util.UnsignedByteBuffer;

public class DeviceCredentials implements IDeviceCredentials
{
    private long deviceId;
    private long deviceTypeId;

    public void setDeviceId(long deviceId)
    {
        this.deviceId = deviceId;
    }

    public void setDeviceTypeId(long deviceTypeId)
    {
        this.deviceTypeId = deviceTypeId;
    }

    @Override
    public void extractPayload(byte[] deviceLinkPayload)
    {
        // Reads the device id and then the type id as consecutive unsigned ints, so this order
        // must match the payload layout.
        UnsignedByteBuffer txData = new UnsignedByteBuffer(deviceLinkPayload);
        deviceId = txData.getUnsignedInt();
        deviceTypeId = txData.getUnsignedInt();
    }

    @Override
    public long getDeviceId()
    {
        return deviceId;
    }

    @Override
    public long getDeviceTypeId()
    {
        return deviceTypeId;
    }
}
