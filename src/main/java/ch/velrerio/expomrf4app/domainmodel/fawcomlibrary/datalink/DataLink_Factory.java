package ch.velrerio.expomrf4app.domainmodel.fawcomlibrary.datalink;

import ch.velrerio.expomrf4app.domainmodel.network.ITcpServerSocket;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class DataLink_Factory implements Factory<DataLink> {
  private final Provider<ITcpServerSocket> serverSocketProvider;

  public DataLink_Factory(Provider<ITcpServerSocket> serverSocketProvider) {
    this.serverSocketProvider = serverSocketProvider;
  }

  @Override
  public DataLink get() {
    return newInstance(serverSocketProvider.get());
  }

  public static DataLink_Factory create(Provider<ITcpServerSocket> serverSocketProvider) {
    return new DataLink_Factory(serverSocketProvider);
  }

  public static DataLink newInstance(ITcpServerSocket serverSocket) {
    return new DataLink(serverSocket);
  }
}
