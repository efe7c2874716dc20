package ch.velrerio.expomrf4app.domainmodel.expomrf4library;

import ch.velrerio.expomrf4app.domainmodel.fawcomlibrary.devicelink.IDeviceLink;
import ch.velrerio.expomrf4app.domainmodel.network.ITcpServerSocket;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Dagger factory. get() asks both providers again on every call and builds a new manager each
 * time, so whether the socket and link are shared depends on those providers. newInstance builds
 * directly from the values given.
 */
public final class ExpoMRf4DeviceManager_Factory implements Factory<ExpoMRf4DeviceManager> {
  private final Provider<ITcpServerSocket> serverSocketProvider;

  private final Provider<IDeviceLink> linkProvider;

  public ExpoMRf4DeviceManager_Factory(Provider<ITcpServerSocket> serverSocketProvider,
      Provider<IDeviceLink> linkProvider) {
    this.serverSocketProvider = serverSocketProvider;
    this.linkProvider = linkProvider;
  }

  @Override
  public ExpoMRf4DeviceManager get() {
    return newInstance(serverSocketProvider.get(), linkProvider.get());
  }

  public static ExpoMRf4DeviceManager_Factory create(Provider<ITcpServerSocket> serverSocketProvider,
      Provider<IDeviceLink> linkProvider) {
    return new ExpoMRf4DeviceManager_Factory(serverSocketProvider, linkProvider);
  }

  public static ExpoMRf4DeviceManager newInstance(ITcpServerSocket serverSocket, IDeviceLink link) {
    return new ExpoMRf4DeviceManager(serverSocket, link);
  }
}
