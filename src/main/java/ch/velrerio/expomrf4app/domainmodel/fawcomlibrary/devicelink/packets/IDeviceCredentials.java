/*
 * Exposes the device id and type id decoded from a credentials payload.
 */
package ch.velrerio.expomrf4app.domainmodel.fawcomlibrary.devicelink.packets;

public interface IDeviceCredentials
{
        void extractPayload(byte[] deviceLinkPayload);
        long getDeviceId();
        long getDeviceTypeId();
}
