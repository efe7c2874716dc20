package ch.velrerio.expomrf4app.modules;

@dagger.Module(includes = TcpServerSocketModule.class)
public final class HiltWrapper_TcpServerSocketModule {
}
