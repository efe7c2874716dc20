/*
 * Holds the screen state as LiveData and drives ExpoM devices through the injected device manager.
 * The constructor sets defaults, registers this ViewModel as the manager's observer and starts the
 * manager; the manager's added and removed callbacks keep the device ID list for the spinner
 * current. Selecting a device registers this ViewModel on that device and connects. Each read
 * callback then moves the progress dialog along the chain of calibration data, settings, status
 * and band names, and posts 0 to hide the dialog. Button handlers and device callbacks share the
 * fragment tag, the toast queue and the sample auto-refresh flag.
 */
package ch.velrerio.expomrf4app.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import ch.velrerio.expomrf4app.R;
import ch.velrerio.expomrf4app.domainmodel.expomrf4library.ExpoMRf4;
import ch.velrerio.expomrf4app.domainmodel.expomrf4library.ExpoMRf4DeviceManager;
import ch.velrerio.expomrf4app.domainmodel.expomrf4library.ExpoMRf4DeviceManagerObserver;
import ch.velrerio.expomrf4app.domainmodel.expomrf4library.ExpoMRf4Observer;
import ch.velrerio.expomrf4app.util.SingleLiveEvent;
import ch.velrerio.expomrf4app.util.ToastResource;
import ch.velrerio.expomrf4app.view.adapter.ViewMode;
import ch.velrerio.expomrf4app.view.adapter.ViewSize;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import javax.inject.Inject;

import dagger.hilt.android.lifecycle.HiltViewModel;

@HiltViewModel
public class MainViewModel extends ViewModel implements
        ExpoMRf4DeviceManagerObserver,
        ExpoMRf4Observer {

    /**
     * The connected device object, or null when none is connected. Callbacks post the same
     * instance again so observers redraw with the data the object now holds.
     */
    private final MutableLiveData<ExpoMRf4> selectedExpoMRf4 = new MutableLiveData<>();

    /**
     * Contains the list of IDs of the available ExpoM devices
     */
    private final MutableLiveData<List<Long>> availableDevicesIdList = new MutableLiveData<>();

    /**
     * Contains the ID of the selected (currently connected) ExpoM device
     */
    private final MutableLiveData<Long> selectedDeviceId = new MutableLiveData<>();

    /**
     * The state of the hardware access point.
     */
    private final MutableLiveData<Boolean> accessPointState = new MutableLiveData<>();

    /**
     * Spinner position of selected ExpoM device
     * value -1 indicates that no device is selected
     */
    private final MutableLiveData<Integer> selectedDeviceSpinnerPosition = new MutableLiveData<>();

    /**
     * Tag of fragment to be displayed
     */
    private final MutableLiveData<String> currentFragment = new MutableLiveData<>();

    /**
     * Resource ID of progress dialog to be displayed
     */
    private final MutableLiveData<Integer> progressDialogQueue = new MutableLiveData<>();

    /**
     * Source of devices looked up by ID. It is started in the constructor and stopped in
     * onCleared.
     */
    private final ExpoMRf4DeviceManager expoMRf4DeviceManager;

    /**
     * Resource of toast to display
     */
    private final SingleLiveEvent<ToastResource> toastQueue = new SingleLiveEvent<>();

    /**
     * Event to close current fragment when pressing back button
     */
    private final SingleLiveEvent<Boolean> backButtonPressed = new SingleLiveEvent<>();

    /**
     * View choices kept here so they survive fragment switches; each starts at RMS and medium
     * size.
     */
    private final MutableLiveData<ViewMode> spectrumScanViewModeSelection = new MutableLiveData<>();
    private final MutableLiveData<ViewMode> liveViewModeSelection = new MutableLiveData<>();
    private final MutableLiveData<ViewSize> liveViewSizeSelection = new MutableLiveData<>();

    /**
     * Drives the sample loop: while true, each successful single-sample callback requests the next
     * sample.
     */
    private final MutableLiveData<Boolean> sampleAutoRefreshEnabled = new MutableLiveData<>();

    /**
     * Volatile because device callbacks read it and button handlers write it, and they may run on
     * different threads.
     */
    private volatile boolean troubleshootInProgress;
    /**
     * Set to true when a status packet arrives while troubleshooting is in progress.
     */
    private final MutableLiveData<Boolean> deviceTroubleshootPacketReceived = new MutableLiveData<>();

    @Inject
    public MainViewModel(ExpoMRf4DeviceManager deviceManager) {
        // This single-thread scheduler is handed to the manager's start.
        final ScheduledExecutorService executorService = Executors.newSingleThreadScheduledExecutor();
        this.expoMRf4DeviceManager = deviceManager;
        List<Long> devices = new ArrayList<>();
        // The empty list is posted rather than set, so getValue returns it only after the main
        // thread has run the post.
        availableDevicesIdList.postValue(devices);
        accessPointState.setValue(Boolean.FALSE);
        sampleAutoRefreshEnabled.setValue(Boolean.FALSE);
        spectrumScanViewModeSelection.setValue(ViewMode.DISPLAY_TYPE_RMS);
        liveViewModeSelection.setValue(ViewMode.DISPLAY_TYPE_RMS);
        liveViewSizeSelection.setValue(ViewSize.VIEWSIZE_MEDIUM);
        currentFragment.setValue("MainFragment");
        progressDialogQueue.setValue(0);
        // Spinner position -1 and device ID -1 both mean no device; isDeviceSelected and
        // selectDevice test the ID against this value.
        selectedDeviceSpinnerPosition.setValue(-1);
        selectedDeviceId.setValue(-1L);
        backButtonPressed.setValue(false);
        troubleshootInProgress = false;
        deviceTroubleshootPacketReceived.setValue(false);
        // The observer is registered before start, so device callbacks raised by start reach this
        // ViewModel.
        deviceManager.registerObserver(this);
        deviceManager.start(executorService);
    }

    public MutableLiveData<ExpoMRf4> getSelectedExpoMRf4() {
        return selectedExpoMRf4;
    }

    public MutableLiveData<List<Long>> getAvailableDevicesIdList() {
        return availableDevicesIdList;
    }

    public MutableLiveData<Long> getSelectedDeviceId() {
        return selectedDeviceId;
    }

    public MutableLiveData<Boolean> getAccessPointState() {
        return accessPointState;
    }

    public MutableLiveData<Integer> getSelectedDeviceSpinnerPosition() {
        return selectedDeviceSpinnerPosition;
    }

    public MutableLiveData<String> getCurrentFragment() {
        return currentFragment;
    }

    public MutableLiveData<Integer> getProgressDialogQueue() {
        return progressDialogQueue;
    }

    public SingleLiveEvent<ToastResource> getToastQueue() {
        return toastQueue;
    }

    public SingleLiveEvent<Boolean> getBackButtonPressed() {
        return backButtonPressed;
    }

    public MutableLiveData<ViewMode> getSpectrumScanViewModeSelection() {
        return spectrumScanViewModeSelection;
    }

    public MutableLiveData<ViewMode> getLiveViewModeSelection() {
        return liveViewModeSelection;
    }
    public MutableLiveData<ViewSize> getLiveViewSizeSelection() { return liveViewSizeSelection; }

    public MutableLiveData<Boolean> getSampleAutoRefreshEnabled() {
        return sampleAutoRefreshEnabled;
    }

    public MutableLiveData<Boolean> getDeviceTroubleshootPacketReceived() {
        return deviceTroubleshootPacketReceived;
    }

    public boolean isTroubleshootInProgress() {
        return troubleshootInProgress;
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // The observer is removed before stopping, so the manager no longer calls back into a
        // cleared ViewModel.
        expoMRf4DeviceManager.removeObserver(this);
        expoMRf4DeviceManager.stop();
    }

    public void setDevicePosition(int position) {
        selectedDeviceSpinnerPosition.postValue(position);
    }

    private boolean isDeviceSelected() {
        // The value -1 is the marker for no device, set at construction and again after disconnect
        // or failed connect.
        return (selectedDeviceId.getValue() != -1L);
    }

    public void addDevice(long id) {
        // The list is changed in place and the same instance is posted again, so that observers
        // are notified.
        availableDevicesIdList.getValue().add(id);
        availableDevicesIdList.postValue(availableDevicesIdList.getValue());
    }

    public void removeDeviceByID(long deviceId) {
        // The iterator's remove drops every entry equal to the ID without a
        // ConcurrentModificationException.
        Iterator<Long> i = availableDevicesIdList.getValue().iterator();
        while (i.hasNext()) {
            long id = i.next();
            if (id == deviceId) {
                i.remove();
            }
        }
        availableDevicesIdList.postValue(availableDevicesIdList.getValue());
    }

    public void setLiveViewModeSelection(ViewMode selection){
        liveViewModeSelection.setValue(selection);
    }

    public void setSpectrumScanViewModeSelection(ViewMode selection){
        spectrumScanViewModeSelection.setValue(selection);
    }

    public void setLiveViewSizeSelection(ViewSize selection){
        liveViewSizeSelection.setValue(selection);
    }

    public void setAccessPointState(boolean apEnabled) {
        accessPointState.setValue(apEnabled);
    }

    /**
     * Posts the tag, so a getValue call right after this still returns the previous fragment until
     * the main thread runs the post.
     */
    public void setCurrentFragment(String testFragment) {
        currentFragment.postValue(testFragment);
    }

    public void writeSettingsPressed() {
        if(selectedExpoMRf4.getValue() != null){
            // The measurement settings are written first, then the system settings; only the
            // system write callback raises a success toast.
            selectedExpoMRf4.getValue().writeMeasurementSettings();
            selectedExpoMRf4.getValue().writeSystemSettings();
        }
    }

    public void liveViewSampleButtonLongPress() {
        // A long press toggles the loop. Enabling it also requests the first sample at once, while
        // disabling it only stops the next callback from chaining.
        if (!sampleAutoRefreshEnabled.getValue()) {
            enableSampleAutoRefresh();
            toastQueue.setValue(new ToastResource(R.string.message_sample_auto_refresh_enabled,
                    0));
        } else {
            disableSampleAutoRefresh();
            toastQueue.setValue(new ToastResource(R.string.message_sample_auto_refresh_disabled,
                    0));
        }
    }

    public void liveViewSampleButtonShortPress() {
        if(selectedExpoMRf4.getValue() != null){
            readSingleSample();
        }
    }

    /**
     * Expects a selected device; liveViewSampleButtonShortPress checks for null first. Without a
     * settings packet, GPS counts as off and the duration stays 0.
     */
    public void readSingleSample() {
        boolean gpsEnabled = false;
        int expectedSamplingDuration = 0;
        if (selectedExpoMRf4.getValue().getSystemSettingsPacket() != null) {
            gpsEnabled = selectedExpoMRf4.getValue().getSystemSettingsPacket().getPeripheralPowerSettings().isEnableGps();
        }
        if (selectedExpoMRf4.getValue().getMeasurementSettingsPacket() != null) {
            expectedSamplingDuration = selectedExpoMRf4.getValue().getMeasurementSettingsPacket().getMinimumSamplingInterval(gpsEnabled);
        }
        selectedExpoMRf4.getValue().readSingleSample(expectedSamplingDuration);
        // The duration is divided by 1000 and rounded up to whole seconds for the toast: 2500
        // gives 3, and 0 gives 0.
        int countdownSeconds = (int) Math.ceil(expectedSamplingDuration / 1000D);
        toastQueue.postValue(new ToastResource(R.string.message_expected_sampling_duration,
                0, Integer.toString(countdownSeconds)));
    }

    public void spectrumScanSampleButtonShortPress() {
        if (selectedExpoMRf4.getValue() != null) {
            // onSpectrumScanRequestCallback hides this dialog whatever the scan result is.
            progressDialogQueue.postValue(R.string.progress_dialog_requesting_sample);
            selectedExpoMRf4.getValue().readSpectrumScan();
        }
    }

    public void appSettingsIconPressed() {
        setCurrentFragment("AppPreferenceFragment");
    }

    public void batteryIconPressed() {
        // Reads the battery charge from the last status packet of the selected device.
        String batteryCapacity = String.valueOf(selectedExpoMRf4.getValue().getSystemStatusPacket().getBattery().getSoc());
        toastQueue.setValue(new ToastResource(R.string.message_battery_capacity,
                0, batteryCapacity));
    }

    public void backButtonPressed() {
        // Leaving the device settings screen raises the one-shot back event, and leaving the live
        // view stops the sample loop. Every path then returns to the main fragment.
        if (currentFragment.getValue().equals("ExpoMPreferenceFragment")) {
            backButtonPressed.setValue(true);
        } else if (currentFragment.getValue().equals("LiveViewFragment")) {
            disableSampleAutoRefresh();
        }
        setCurrentFragment("MainFragment");
    }

    public void expomSettingsTilePressed() {
        // The settings reads run only when the fragment change was allowed and a device object is
        // already published.
        boolean fragmentChangeAllowed = handleDeviceViewFragmentSelection("ExpoMPreferenceFragment");
        if (fragmentChangeAllowed && selectedExpoMRf4.getValue() != null) {
            progressDialogQueue.setValue(R.string.progress_dialog_requesting_settings);
            selectedExpoMRf4.getValue().readSystemSettings();
            selectedExpoMRf4.getValue().readMeasurementSettings();
            selectedExpoMRf4.getValue().readSystemStatus();
        }
    }

    public void spectrumScanTilePressed() {
        handleDeviceViewFragmentSelection("SpectrumScanFragment");
    }

    public void liveViewTilePressed() {
        boolean selectionAllowed = handleDeviceViewFragmentSelection("LiveViewFragment");
        if (selectionAllowed) {
            // Entering the live view turns on the loop and requests the first sample.
            enableSampleAutoRefresh();
        }
    }

    /**
     * The checks run in order: the access point must be on, then a device must be selected. Each
     * failure shows its own toast, returns false, and leaves the fragment unchanged.
     */
    public boolean handleDeviceViewFragmentSelection(String fragmentTag) {
        if (!getAccessPointState().getValue()) {
            toastQueue.setValue(new ToastResource(R.string.message_hotspot_setup,
                    0));
            return false;
        } else if (!isDeviceSelected()) {
            toastQueue.setValue(new ToastResource(R.string.message_no_device_selected,
                    0));
            return false;
        } else {
            setCurrentFragment(fragmentTag);
            return true;
        }
    }

    /**
     * The flag is posted, so getValue may still report false until the main thread runs the post.
     * The flag is only read again in a later sample callback.
     */
    private void enableSampleAutoRefresh() {
        sampleAutoRefreshEnabled.postValue(true);
        liveViewSampleButtonShortPress();
    }

    private void disableSampleAutoRefresh() {
        sampleAutoRefreshEnabled.postValue(false);
    }

    /**
     * ExpoMRf4DeviceManager Observer Implementation
     **/

    @Override
    public void onDeviceRemoved(long deviceId) {
        // Only IDs known to the list are handled, so a repeated removal raises no second toast.
        if (availableDevicesIdList.getValue().contains(deviceId)) {
            removeDeviceByID(deviceId);
            toastQueue.postValue(new ToastResource(R.string.message_device_disconnected,
                    0, String.valueOf(deviceId)));
            // When the removed device is the selected one, the state goes back to none: main
            // fragment, loop off, ID -1, no device object and no dialog.
            if (selectedDeviceId.getValue().equals(deviceId)) { //The selected device was the one to be unplugged -> tidy up
                setCurrentFragment("MainFragment");
                disableSampleAutoRefresh();
                selectedDeviceId.postValue(-1L);
                selectedExpoMRf4.postValue(null);
                progressDialogQueue.postValue(0);
            }
        }
    }

    @Override
    public void onDeviceAdded(long deviceId) {
        // A duplicate added event is ignored, so the spinner never lists an ID twice.
        if (!availableDevicesIdList.getValue().contains(deviceId)) {
            availableDevicesIdList.getValue().add(deviceId);
            availableDevicesIdList.postValue(availableDevicesIdList.getValue());
            toastQueue.postValue(new ToastResource(R.string.message_device_connected,
                    0, String.valueOf(deviceId)));
        }
    }

    /**
     * Choosing the ID that is already selected does nothing. Otherwise the previous device, if its
     * ID is above 0, is disconnected and loses this observer. The new ID is stored, this observer
     * is registered, and only then is connect called, so the connect callback arrives here.
     */
    public void selectDevice(long deviceId) {
        if (selectedDeviceId.getValue() > 0 && selectedDeviceId.getValue() != deviceId) {
            expoMRf4DeviceManager.getExpomRf4List().get(getSelectedDeviceId().getValue()).disconnectFromDevice();
            expoMRf4DeviceManager.getExpomRf4List().get(getSelectedDeviceId().getValue()).removeObserver(this);
        }
        if (getSelectedDeviceId().getValue() == null || (getSelectedDeviceId().getValue() != deviceId)) {
            selectedDeviceId.setValue(deviceId);
            expoMRf4DeviceManager.getExpomRf4List().get(getSelectedDeviceId().getValue()).registerObserver(this);
            expoMRf4DeviceManager.getExpomRf4List().get(getSelectedDeviceId().getValue()).connectToDevice();
        }
    }

    @Override
    public void onCalibrationRequestCallback(boolean success) {
        // On success the dialog moves from the calibration message to the settings message while
        // the settings reads are still pending.
        if (success) {
            progressDialogQueue.postValue(R.string.progress_dialog_requesting_settings);
        }
    }

    @Override
    public void onConnectToDeviceCallback(boolean success) {
        // On success the device is published and all four reads are queued. Their callbacks carry
        // the dialog on to band names.
        if (success && getSelectedDeviceId().getValue() != null) {
            selectedExpoMRf4.postValue(expoMRf4DeviceManager.getExpomRf4List().get((getSelectedDeviceId().getValue())));
            progressDialogQueue.postValue(R.string.progress_dialog_requesting_caldata);
            expoMRf4DeviceManager.getExpomRf4List().get((getSelectedDeviceId().getValue())).readCalibrationData();
            expoMRf4DeviceManager.getExpomRf4List().get((getSelectedDeviceId().getValue())).readSystemSettings();
            expoMRf4DeviceManager.getExpomRf4List().get((getSelectedDeviceId().getValue())).readMeasurementSettings();
            expoMRf4DeviceManager.getExpomRf4List().get((getSelectedDeviceId().getValue())).readSystemStatus();
        } else {
            progressDialogQueue.postValue(0);
            // The toast reads the ID before -1 is posted. After the post, the spinner is moved to
            // position 0.
            toastQueue.postValue(new ToastResource(R.string.warning_device_locked,
                    1, String.valueOf(getSelectedDeviceId().getValue())));
            selectedDeviceId.postValue(-1L);
            setDevicePosition(0);
        }
    }

    @Override
    public void onDisconnectFromDeviceCallback(boolean success) {
    }

    @Override
    public void onSystemStatusReadCallback(boolean success) {
        //Update views with system status information
        // Taken from the manager by id: the connect callback's post may not have reached the main
        // thread yet, so getValue() could still be null here.
        ExpoMRf4 expoMRf4 = expoMRf4DeviceManager.getExpomRf4List().get(selectedDeviceId.getValue());
        selectedExpoMRf4.postValue(expoMRf4);
        // While troubleshooting, a status reply only marks the device as answering and skips the
        // band-names step.
        if (troubleshootInProgress) {
            deviceTroubleshootPacketReceived.postValue(true);
        } else if (expoMRf4.isSupportingBandNames()) {
            expoMRf4.readBandNamesList();
            progressDialogQueue.postValue(R.string.progress_dialog_requesting_band_names_list);
        } else {
            toastQueue.postValue(new ToastResource(R.string.warning_band_names_not_supported,
                    1));
            if (success) {
                progressDialogQueue.postValue(0);
            }
        }
    }

    @Override
    public void onSystemSettingsReadCallback(boolean success) {
        //Update views with system settings information
        selectedExpoMRf4.postValue(expoMRf4DeviceManager.getExpomRf4List().get(selectedDeviceId.getValue()));
    }

    @Override
    public void onMeasurementSettingsReadCallback(boolean success) {
        //Update views with measurement settings information
        selectedExpoMRf4.postValue(expoMRf4DeviceManager.getExpomRf4List().get(selectedDeviceId.getValue()));
    }

    @Override
    public void onMeasurementSettingsWriteCallback(boolean success) {
        //No implementation needed
    }

    @Override
    public void onBandListNamesReadCallback(boolean success) {
        // The last step of the connect chain: a successful band-name read hides the dialog.
        if (success) {
            progressDialogQueue.postValue(0);
        }
    }

    @Override
    public void onSystemSettingsWriteCallback(boolean success) {
        if (success) {
            toastQueue.postValue(new ToastResource(R.string.expom_settings_write_success,
                    0));
        }
    }

    @Override
    public void onSingleSampleRequestCallback(boolean success) {
        // Posting the same object again makes observers redraw with the sample it now holds.
        selectedExpoMRf4.postValue(selectedExpoMRf4.getValue());

        // The loop keeps going only while reads succeed and auto-refresh is on; one failed read
        // ends it.
        if (success && sampleAutoRefreshEnabled.getValue()) {
            readSingleSample();
        }
    }

    @Override
    public void onSpectrumScanRequestCallback(boolean success) {
        selectedExpoMRf4.postValue(selectedExpoMRf4.getValue());
        // Cleared on failure too, or the dialog would stay up for good.
        progressDialogQueue.postValue(0);
    }

    public void startTroubleshootingCommunication() {
        // The flag is set before the request, so the status callback treats the reply as a
        // troubleshooting packet.
        troubleshootInProgress = true;
        selectedExpoMRf4.getValue().readSystemStatus();
    }

    public void stopTroubleshootingCommunication() {
        // Both resets are needed: the flag stops status replies from marking the device, and the
        // posted false clears the shown answer.
        deviceTroubleshootPacketReceived.postValue(false);
        troubleshootInProgress = false;
    }

    /**
     * Whether the device answered a request during troubleshooting
     */
    public LiveData<Boolean> isDeviceAnsweringRequests() {
        // The same LiveData as getDeviceTroubleshootPacketReceived, exposed read-only.
        return deviceTroubleshootPacketReceived;
    }

}
