/*
 * Hilt module that resolves requests for IDeviceLink in the activity-retained component to
 * DeviceLink; @Binds adds no scope, so instance lifetime follows DeviceLink's own annotations.
 */
package ch.velrerio.expomrf4app.modules;

import ch.velrerio.expomrf4app.domainmodel.fawcomlibrary.devicelink.DeviceLink;
import ch.velrerio.expomrf4app.domainmodel.fawcomlibrary.devicelink.IDeviceLink;

import dagger.Binds;
import dagger.Module;
import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityRetainedComponent;

@Module
@InstallIn(ActivityRetainedComponent.class)
abstract class DeviceLinkModule {

    @Binds
    abstract IDeviceLink provideDeviceLink(DeviceLink deviceLink);
}
