package ch.velrerio.expomrf4app.domainmodel.network;

import dagger.internal.Factory;

public final class TcpServerSocket_Factory implements Factory<TcpServerSocket> {
  @Override
  public TcpServerSocket get() {
    return newInstance();
  }

  public static TcpServerSocket_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static TcpServerSocket newInstance() {
    return new TcpServerSocket();
  }

  private static final class InstanceHolder {
    private static final TcpServerSocket_Factory INSTANCE = new TcpServerSocket_Factory();
  }
}
