/*
 * Checks that an observer removing itself inside ExpoMRf4's connect callback does not cost the
 * next registered observer its callback. The fake socket answers the connection request with an
 * acknowledgement whose byte is 0, meaning no lock code. connectToDevice is given a one-thread
 * executor, and shutting that executor down and awaiting it makes sure the connect work has
 * finished before the staying observer's record is read.
 */
package ch.velrerio.expomrf4app.domainmodel.expomrf4library;

import static ch.velrerio.expomrf4app.domainmodel.fawcomlibrary.FakeTcpServerSocket.reply;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ch.velrerio.expomrf4app.domainmodel.fawcomlibrary.FakeTcpServerSocket;
import ch.velrerio.expomrf4app.domainmodel.fawcomlibrary.VelreRioDevice;
import ch.velrerio.expomrf4app.domainmodel.fawcomlibrary.devicelink.packets.DeviceCredentials;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ExpoMRf4Test {

    /** Records the connect callbacks; the other callbacks are not used here. */
    private static class ConnectObserver implements ExpoMRf4Observer {
        /**
         * One entry per connect callback, in arrival order.
         */
        final List<Boolean> connected = new ArrayList<>();

        @Override public void onConnectToDeviceCallback(boolean connected) { this.connected.add(connected); }
        @Override public void onDisconnectFromDeviceCallback(boolean connected) { }
        @Override public void onSystemSettingsReadCallback(boolean success) { }
        @Override public void onSystemSettingsWriteCallback(boolean success) { }
        @Override public void onCalibrationRequestCallback(boolean success) { }
        @Override public void onSystemStatusReadCallback(boolean success) { }
        @Override public void onMeasurementSettingsReadCallback(boolean success) { }
        @Override public void onMeasurementSettingsWriteCallback(boolean success) { }
        @Override public void onSingleSampleRequestCallback(boolean success) { }
        @Override public void onBandListNamesReadCallback(boolean success) { }
        @Override public void onSpectrumScanRequestCallback(boolean success) { }
    }

    @Test
    public void anObserverLeavingInItsCallbackDoesNotCostTheNextOneItsCallback() throws Exception {
        FakeTcpServerSocket socket = new FakeTcpServerSocket();
        socket.device("A", reply(1, (byte) 0)); // connection ack, no lock code
        ScheduledThreadPoolExecutor executor = new ScheduledThreadPoolExecutor(1);
        ExpoMRf4 device = new ExpoMRf4(socket, executor);
        // Device at socket "A" with default credentials; the fake socket serves its scripted reply
        // for that IP.
        device.setFawDevice(new VelreRioDevice(new DeviceCredentials(), "A"));
        ConnectObserver leaving = new ConnectObserver() {
            @Override
            public void onConnectToDeviceCallback(boolean connected) {
                // The observer list changes while ExpoMRf4 is still notifying observers.
                device.removeObserver(this);
            }
        };
        ConnectObserver staying = new ConnectObserver();
        // Order matters: the leaving observer is registered first, so it removes itself before the
        // staying one is due.
        device.registerObserver(leaving);
        device.registerObserver(staying);

        device.connectToDevice();
        // shutdown still runs tasks already submitted but accepts no new ones; awaitTermination
        // then waits for them to finish.
        executor.shutdown();

        assertTrue(executor.awaitTermination(5, TimeUnit.SECONDS));
        // Exactly one callback, reporting connected.
        assertEquals(List.of(true), staying.connected);
    }
}
