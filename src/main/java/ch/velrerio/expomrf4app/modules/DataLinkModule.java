/*
 * Hilt module that resolves requests for IDataLink in the activity-retained component to DataLink;
 * @Binds adds no scope, so instance lifetime follows DataLink's own annotations.
 */
package ch.velrerio.expomrf4app.modules;

import ch.velrerio.expomrf4app.domainmodel.fawcomlibrary.datalink.DataLink;
import ch.velrerio.expomrf4app.domainmodel.fawcomlibrary.datalink.IDataLink;

import dagger.Binds;
import dagger.Module;
import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityRetainedComponent;

@Module
@InstallIn(ActivityRetainedComponent.class)
abstract class DataLinkModule {

    @Binds
    abstract IDataLink provideDataLink(DataLink dataLink);
}
