/*
 * Hilt module binding ITcpServerSocket to TcpServerSocket as an application-wide singleton, so
 * every injection point shares one server, one device map and one observer list.
 */
package ch.velrerio.expomrf4app.modules;

import ch.velrerio.expomrf4app.domainmodel.network.ITcpServerSocket;
import ch.velrerio.expomrf4app.domainmodel.network.TcpServerSocket;

import dagger.Binds;
import dagger.Module;
import dagger.hilt.InstallIn;
import dagger.hilt.components.SingletonComponent;

import javax.inject.Singleton;

@Module
@InstallIn(SingletonComponent.class)
abstract class TcpServerSocketModule {

    @Singleton
    @Binds
    abstract ITcpServerSocket provideTcpServerSocket(TcpServerSocket tcpServerSocket);

}
