package ch.velrerio.expomrf4app.domainmodel.fawcomlibrary.devicelink;

import ch.velrerio.expomrf4app.domainmodel.network.ITcpServerSocket;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Dagger factory; each get() asks the provider for a socket and builds a new DeviceLink.
 */
public final class DeviceLink_Factory implements Factory<DeviceLink>
{
  private final Provider<ITcpServerSocket> serverSocketProvider;

  public DeviceLink_Factory(Provider<ITcpServerSocket> serverSocketProvider)
  {
    this.serverSocketProvider = serverSocketProvider;
  }

  @Override
  public DeviceLink get()
  {
    return newInstance(serverSocketProvider.get());
  }

  public static DeviceLink_Factory create(Provider<ITcpServerSocket> serverSocketProvider)
  {
    return new DeviceLink_Factory(serverSocketProvider);
  }

  /** Proxies {@link DeviceLink#DeviceLink(ITcpServerSocket)}. */
  public static DeviceLink newInstance(ITcpServerSocket serverSocket)
  {
    return new DeviceLink(serverSocket);
  }
}
