/*
 * Gets notified when a device id is added or removed by searches.
 */
package ch.velrerio.expomrf4app.domainmodel.expomrf4library;

public interface ExpoMRf4DeviceManagerObserver {
    void onDeviceAdded(long deviceId);
    void onDeviceRemoved(long deviceId);
}
