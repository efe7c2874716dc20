/*
 * Keeps a map of devices that the device link reports for the ExpoM RF4 type id, with one ExpoMRf4
 * object per device id. start stores the executor and starts the TCP server with this manager as
 * its observer. The first device registration on that server then starts a search every 5 seconds.
 * Each search compares the ids it finds with the map, drops missing devices and creates new ones,
 * and tells observers after each change. start must run before any registration, because both the
 * scheduler and each new ExpoMRf4 use the executor it stores.
 */
package ch.velrerio.expomrf4app.domainmodel.expomrf4library;

import ch.velrerio.expomrf4app.domainmodel.fawcomlibrary.IVelreRioDevice;
import ch.velrerio.expomrf4app.domainmodel.fawcomlibrary.devicelink.DeviceTypeIds;
import ch.velrerio.expomrf4app.domainmodel.fawcomlibrary.devicelink.IDeviceLink;
import ch.velrerio.expomrf4app.domainmodel.network.ITcpServerSocket;
import ch.velrerio.expomrf4app.domainmodel.network.TcpServerSocketObserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

public class ExpoMRf4DeviceManager implements TcpServerSocketObserver {
    private static final int DEVICE_SEARCH_INTERVAL_SECONDS = 5;

    private final ITcpServerSocket tcpServerSocket;
    private final IDeviceLink deviceLink;
    private ScheduledExecutorService executorService;
    /**
     * Keyed by the device id from each device's credentials. An entry stays, with its connection
     * and packet state, for as long as later searches keep finding that id.
     */
    private HashMap<Long, ExpoMRf4> expomRf4List;
    /**
     * Keeps startSearchDevicesScheduler from scheduling the periodic search more than once.
     */
    private boolean searchDevicesSchedulerStarted = false;
    private ScheduledFuture<?> searchDevicesFuture;

    public HashMap<Long, ExpoMRf4> getExpomRf4List() {
        return expomRf4List;
    }

    public void setExpomRf4List(HashMap<Long, ExpoMRf4> expomRf4List) {
        this.expomRf4List = expomRf4List;
    }

    /**
     * Observers are called from the search task, so they run on an executor thread.
     */
    private final List<ExpoMRf4DeviceManagerObserver> observers = new ArrayList<>();

    @Inject
    public ExpoMRf4DeviceManager(ITcpServerSocket serverSocket, IDeviceLink link) {
        this.tcpServerSocket = serverSocket;
        this.expomRf4List = new HashMap<>();
        this.deviceLink = link;
    }

    public boolean isSearchDevicesSchedulerStarted() {
        return searchDevicesSchedulerStarted;
    }

    public void start(ScheduledExecutorService executor) {
        this.executorService = executor;
        this.tcpServerSocket.registerObserver(this);
        this.tcpServerSocket.startServer();
    }

    /**
     * Cancels the search scheduler too, so a later registration starts it again.
     */
    public void stop() {
        this.tcpServerSocket.removeObserver(this);
        this.tcpServerSocket.stopServer();
        // Cancelling with false lets a search that is already running finish. If no search was
        // ever scheduled, the flag is left as it is.
        if (searchDevicesFuture != null) {
            searchDevicesFuture.cancel(false);
            searchDevicesSchedulerStarted = false;
        }
    }

    public void registerObserver(ExpoMRf4DeviceManagerObserver observer) {
        this.observers.add(observer);
    }

    public void removeObserver(ExpoMRf4DeviceManagerObserver observer) {
        this.observers.remove(observer);
    }

    public void searchDevices() {
        HashMap<Long, IVelreRioDevice> returnedDevices = new HashMap<>();
        List<IVelreRioDevice> deviceList = deviceLink.searchDevices(DeviceTypeIds.DEVICE_TYPE_ID_EXPOM_RF4);
        for(IVelreRioDevice dev: deviceList){
            // When two devices report the same id, the later one in the list replaces the earlier
            // one.
            returnedDevices.put(dev.getDeviceCredentials().getDeviceId(), dev);
        }

        Set<Long> removedDevices = new HashSet<>();
        removedDevices.addAll(expomRf4List.keySet());
        // This is a live view of the returnedDevices keys, not a copy.
        Set<Long> addedDevices = returnedDevices.keySet();

        // This must run before the next line. That line removes keys from returnedDevices itself,
        // which would make still-present devices look removed.
        removedDevices.removeAll(returnedDevices.keySet());
        // For example, with the map holding {1, 2} and a search finding {2, 3}, removedDevices
        // becomes {1} and addedDevices becomes {3}. Removing 2 from the view also drops it from
        // returnedDevices, but only added ids are read from it later.
        addedDevices.removeAll(expomRf4List.keySet());

        for (long deviceId : removedDevices) {
            expomRf4List.remove(deviceId);
            notifyDeviceRemoved(deviceId);
        }

        for (long deviceId : addedDevices) {
            // Each new device shares the manager's server socket and executor, and keeps the
            // device object found by this search.
            ExpoMRf4 expomrf4 = new ExpoMRf4(tcpServerSocket, executorService);
            expomrf4.setFawDevice(returnedDevices.get(deviceId));
            expomRf4List.put(deviceId,expomrf4);
            notifyDeviceAdded(deviceId);
        }
    }

    public class SearchDevicesRunnable implements Runnable{
        @Override
        public void run() {
            // A run that throws would make the executor drop every later run.
            try {
                searchDevices();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void startSearchDevicesScheduler(){
        if(!searchDevicesSchedulerStarted){
            // The first search runs at once, then every 5 seconds.
            searchDevicesFuture = executorService.scheduleAtFixedRate(new SearchDevicesRunnable(), 0, DEVICE_SEARCH_INTERVAL_SECONDS, TimeUnit.SECONDS);
            searchDevicesSchedulerStarted = true;
        }
    }

    private void notifyDeviceRemoved(long deviceId){
        for (ExpoMRf4DeviceManagerObserver observer : this.observers) {
            observer.onDeviceRemoved(deviceId);
        }
    }

    private void notifyDeviceAdded(long deviceId){
        for (ExpoMRf4DeviceManagerObserver observer : this.observers) {
            observer.onDeviceAdded(deviceId);
        }
    }

    @Override
    public void onDeviceRegistered(String socketIp) {
        startSearchDevicesScheduler();
    }
}
