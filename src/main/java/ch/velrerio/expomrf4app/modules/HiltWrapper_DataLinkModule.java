package ch.velrerio.expomrf4app.modules;

@dagger.Module(includes = DataLinkModule.class)
public final class HiltWrapper_DataLinkModule {
}
