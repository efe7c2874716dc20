package ch.velrerio.expomrf4app.modules;

@dagger.Module(includes = DeviceLinkModule.class)
public final class HiltWrapper_DeviceLinkModule {
}
