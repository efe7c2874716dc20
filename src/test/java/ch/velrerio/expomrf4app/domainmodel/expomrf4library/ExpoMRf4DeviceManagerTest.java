/*
 * Checks that ExpoMRf4DeviceManager still leaves a next search run scheduled when a run throws. A
 * fake socket scripts device A to greet and then answer with ExpoMRf4 credentials. An observer
 * throws from onDeviceAdded, and the test then waits for the one-thread executor's queue to hold
 * the next run.
 */
package ch.velrerio.expomrf4app.domainmodel.expomrf4library;

import static ch.velrerio.expomrf4app.domainmodel.fawcomlibrary.FakeTcpServerSocket.credentials;
import static ch.velrerio.expomrf4app.domainmodel.fawcomlibrary.FakeTcpServerSocket.frame;
import static ch.velrerio.expomrf4app.domainmodel.fawcomlibrary.FakeTcpServerSocket.reply;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ch.velrerio.expomrf4app.domainmodel.fawcomlibrary.FakeTcpServerSocket;
import ch.velrerio.expomrf4app.domainmodel.fawcomlibrary.devicelink.DeviceLink;
import ch.velrerio.expomrf4app.domainmodel.fawcomlibrary.devicelink.DeviceTypeIds;

import org.junit.Test;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ExpoMRf4DeviceManagerTest {

    @Test
    public void aSearchRunThatThrowsLeavesTheNextRunScheduled() throws Exception {
        FakeTcpServerSocket socket = new FakeTcpServerSocket();
        // A answers the first write with an empty frame and the second with a reply 20 carrying
        // device id 7 and the ExpoMRf4 type id.
        socket.device("A", frame(new byte[0]), reply(20, credentials(7, DeviceTypeIds.DEVICE_TYPE_ID_EXPOM_RF4)));
        ExpoMRf4DeviceManager manager = new ExpoMRf4DeviceManager(socket, new DeviceLink(socket));
        CountDownLatch added = new CountDownLatch(1);
        manager.registerObserver(new ExpoMRf4DeviceManagerObserver() {
            @Override
            public void onDeviceAdded(long deviceId) {
                added.countDown();
                // The latch is counted down before the throw, so a passing await proves the
                // failing callback was reached.
                throw new IllegalStateException("observer failed");
            }

            @Override
            public void onDeviceRemoved(long deviceId) {
            }
        });
        ScheduledThreadPoolExecutor executor = new ScheduledThreadPoolExecutor(1);
        manager.start(executor);

        manager.onDeviceRegistered("A");

        assertTrue(added.await(5, TimeUnit.SECONDS));
        // The queue may still be empty just after the callback fires, so it is polled every 10 ms
        // for up to 2000 ms.
        long end = System.currentTimeMillis() + 2000;
        while (executor.getQueue().isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        // Exactly one task must be waiting.
        assertEquals(1, executor.getQueue().size());
        executor.shutdownNow();
    }
}
