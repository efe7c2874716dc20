package ch.velrerio.expomrf4app.domainmodel.expomrf4library;

import ch.velrerio.expomrf4app.domainmodel.network.ITcpServerSocket;

import java.util.concurrent.ScheduledExecutorService;

import javax.inject.Provider;

@SuppressWarnings("unused")
public final class ExpoMRf4_Factory
{
    private final Provider<ITcpServerSocket> serverSocketProvider;
    private final Provider<ScheduledExecutorService> executorProvider;

    public ExpoMRf4_Factory(Provider<ITcpServerSocket> serverSocketProvider, Provider<ScheduledExecutorService> executorProvider)
    {
        this.serverSocketProvider = serverSocketProvider;
        this.executorProvider = executorProvider;
    }

    public ExpoMRf4 get() {
        return newInstance(serverSocketProvider.get(), executorProvider.get());
    }

    public static ExpoMRf4_Factory create(Provider<ITcpServerSocket> serverSocketProvider, Provider<ScheduledExecutorService> executorProvider)
    {
        return new ExpoMRf4_Factory(serverSocketProvider, executorProvider);
    }

    public static ExpoMRf4 newInstance(ITcpServerSocket serverSocket, ScheduledExecutorService executor)
    {
        return new ExpoMRf4(serverSocket, executor);
    }
}
