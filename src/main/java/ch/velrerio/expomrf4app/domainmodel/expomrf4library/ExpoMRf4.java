/*
 * Represents one connected measuring device and runs every device operation as a task on the
 * shared executor, so callers never block. Each task does one packet exchange and then tells every
 * registered observer, with a single success flag, whether it worked. The constructor builds a
 * device link over the given server socket and one packet handler, and every packet object that
 * talks to the device shares that handler. Single samples and spectrum scans also run their raw
 * values through calibration, using the tables that readCalibrationData loads. A single sample
 * applies band names only when readSystemStatus has found that the firmware supports them.
 */
package ch.velrerio.expomrf4app.domainmodel.expomrf4library;

import ch.velrerio.expomrf4app.domainmodel.expomrf4library.packets.application.BandNamesListPacket;
import ch.velrerio.expomrf4app.domainmodel.expomrf4library.packets.application.CalibrationHandler;
import ch.velrerio.expomrf4app.domainmodel.expomrf4library.packets.application.CalibrationProcessor;
import ch.velrerio.expomrf4app.domainmodel.expomrf4library.packets.application.MeasurementData;
import ch.velrerio.expomrf4app.domainmodel.expomrf4library.packets.application.MeasurementSamplePacket;
import ch.velrerio.expomrf4app.domainmodel.expomrf4library.packets.application.MeasurementSettingsPacket;
import ch.velrerio.expomrf4app.domainmodel.expomrf4library.packets.system.ISystemSettingsPacket;
import ch.velrerio.expomrf4app.domainmodel.expomrf4library.packets.system.ISystemStatusPacket;
import ch.velrerio.expomrf4app.domainmodel.expomrf4library.packets.system.SystemSettingsPacket;
import ch.velrerio.expomrf4app.domainmodel.expomrf4library.packets.system.SystemStatusPacket;
import ch.velrerio.expomrf4app.domainmodel.fawcomlibrary.IVelreRioDevice;
import ch.velrerio.expomrf4app.domainmodel.fawcomlibrary.devicelink.DeviceLink;
import ch.velrerio.expomrf4app.domainmodel.fawcomlibrary.devicelink.DeviceLinkExceptions;
import ch.velrerio.expomrf4app.domainmodel.fawcomlibrary.devicelink.IDeviceLink;
import ch.velrerio.expomrf4app.domainmodel.fawcomlibrary.packethandler.IPacketHandler;
import ch.velrerio.expomrf4app.domainmodel.fawcomlibrary.packethandler.PacketHandler;
import ch.velrerio.expomrf4app.domainmodel.fawparameterclasslibrary.FawVersion;
import ch.velrerio.expomrf4app.domainmodel.fawparameterclasslibrary.Wifi;
import ch.velrerio.expomrf4app.domainmodel.network.ITcpServerSocket;
import ch.velrerio.expomrf4app.view.adapter.BandViewMode;

import dagger.assisted.AssistedInject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ScheduledExecutorService;

public class ExpoMRf4 implements IExpoMRf4 {
    @Override
    public ISystemSettingsPacket getSystemSettingsPacket() {
        return systemSettingsPacket;
    }

    @Override
    public void setSystemSettingsPacket(ISystemSettingsPacket systemSettingsPacket) {
        this.systemSettingsPacket = systemSettingsPacket;
    }

    @Override
    public MeasurementSettingsPacket getMeasurementSettingsPacket() {
        return measurementSettingsPacket;
    }

    @Override
    public void setMeasurementSettingsPacket(MeasurementSettingsPacket measurementSettingsPacket) {
        this.measurementSettingsPacket = measurementSettingsPacket;
    }

    public BandNamesListPacket getBandNamesListPacket() {
        return bandNamesListPacket;
    }

    public void setBandNamesListPacket(BandNamesListPacket bandNamesListPacket) {
        this.bandNamesListPacket = bandNamesListPacket;
    }

    @Override
    public ISystemStatusPacket getSystemStatusPacket() {
        return systemStatusPacket;
    }

    @Override
    public void setSystemStatusPacket(ISystemStatusPacket systemStatusPacket) {
        this.systemStatusPacket = systemStatusPacket;
    }

    @Override
    public CalibrationHandler getCalibrationHandler() {
        return calibrationHandler;
    }

    @Override
    public void setCalibrationHandler(CalibrationHandler calibrationHandler) {
        this.calibrationHandler = calibrationHandler;
    }

    public CalibrationProcessor getCalibrationProcessor() {
        return calibrationProcessor;
    }

    public void setCalibrationProcessor(CalibrationProcessor calibrationProcessor) {
        this.calibrationProcessor = calibrationProcessor;
    }

    public MeasurementSamplePacket getSingleSamplePacket() {
        return singleSamplePacket;
    }

    public void setSingleSamplePacket(MeasurementSamplePacket singleSamplePacket) {
        this.singleSamplePacket = singleSamplePacket;
    }

    public MeasurementSamplePacket getScanPacket() {
        return scanPacket;
    }

    public void setScanPacket(MeasurementSamplePacket scanPacket) {
        this.scanPacket = scanPacket;
    }

    @Override
    public IVelreRioDevice getFawDevice() {
        return fawDevice;
    }

    @Override
    public void setFawDevice(IVelreRioDevice fawDevice) {
        this.fawDevice = fawDevice;
    }

    public List<BandViewMode> getBandViewModeList() {
        return bandViewModeList;
    }

    /**
     * A non-empty list passed here stops setupBandNames from filling its own defaults.
     */
    public void setBandViewModeList(List<BandViewMode> bandViewModeList) {
        this.bandViewModeList = bandViewModeList;
    }

    public boolean isSupportingBandNames() {
        return isSupportingBandNames;
    }

    public void setSupportingBandNames(boolean supportingBandNames) {
        isSupportingBandNames = supportingBandNames;
    }

    /**
     * Notifying tasks run on executor threads and loop over this list while callers may be adding
     * or removing observers.
     */
    private final List<ExpoMRf4Observer> observers = new CopyOnWriteArrayList<>();
    /**
     * Every public device operation is queued here. The order and concurrency of the tasks depend
     * on how this executor was built.
     */
    private final ScheduledExecutorService executorService;
    /**
     * Only connectToDevice and disconnectFromDevice use this link directly. All packet traffic
     * goes through the handler built around it in the constructor.
     */
    private final IDeviceLink deviceLink;
    private ISystemSettingsPacket systemSettingsPacket;
    private ISystemStatusPacket systemStatusPacket;
    private CalibrationHandler calibrationHandler;
    private CalibrationProcessor calibrationProcessor;
    private MeasurementSettingsPacket measurementSettingsPacket;
    private BandNamesListPacket bandNamesListPacket;
    private MeasurementSamplePacket singleSamplePacket;
    private MeasurementSamplePacket scanPacket;
    private IVelreRioDevice fawDevice;
    /**
     * Holds one view mode per band of the single sample. setupBandNames fills it only while it is
     * empty.
     */
    private List<BandViewMode> bandViewModeList;
    /**
     * Starts false and changes only after a successful system status read. A failed read leaves
     * the previous value in place.
     */
    private boolean isSupportingBandNames;

    @AssistedInject
    public ExpoMRf4(ITcpServerSocket serverSocket, ScheduledExecutorService executor) {
        this.executorService = executor;
        //Instantiate objects needed for ExpoMRf4 Management
        this.deviceLink = new DeviceLink(serverSocket);
        // A single handler is shared by all packet objects below, so they all exchange packets
        // over the same device link.
        IPacketHandler packetHandler = new PacketHandler(deviceLink);
        this.systemSettingsPacket = new SystemSettingsPacket(packetHandler);
        this.systemStatusPacket = new SystemStatusPacket(packetHandler);
        this.calibrationHandler = new CalibrationHandler(packetHandler);
        // It takes no handler because it only computes calibrated values from data it is given,
        // without talking to the device.
        this.calibrationProcessor = new CalibrationProcessor();
        this.measurementSettingsPacket = new MeasurementSettingsPacket(packetHandler);
        this.bandNamesListPacket = new BandNamesListPacket(packetHandler);
        // Single samples and scans use two separate packet objects, so each keeps its own last
        // result and neither overwrites the other.
        this.singleSamplePacket = new MeasurementSamplePacket(packetHandler);
        this.scanPacket = new MeasurementSamplePacket(packetHandler);

        bandViewModeList = new ArrayList<>();
        isSupportingBandNames = false;
    }

    /**
     * Runs calibration twice for each measurement: index 0 for the raw RMS value and index 1 for
     * the raw peak value. Both runs use that band's center frequency, bandwidth, LNA state and
     * attenuation. If any call throws, the items before it keep their calibrated values and the
     * rest keep their old ones.
     */
    private void performCalibration(List<MeasurementData> measurementDataList) throws Exception {
        for (MeasurementData measData : measurementDataList) {
            calibrationProcessor.calibrate(calibrationHandler.getCalibrationDataSet(), 0, measData.getRawRmsValue(),
                    measData.getBandMeasurementSetting().getCenterFrequency(),
                    measData.getBandMeasurementSetting().getBandwidth(),
                    measData.getBandMeasurementSetting().isLnaOn(),
                    measData.getBandMeasurementSetting().getAttenuation());
            // The processor keeps only the last result. Each calibrate call must therefore be read
            // back right away, before the next call replaces it.
            measData.setCalibratedRmsValue(calibrationProcessor.getCalibratedValue());
            calibrationProcessor.calibrate(calibrationHandler.getCalibrationDataSet(), 1, measData.getRawPeakValue(),
                    measData.getBandMeasurementSetting().getCenterFrequency(),
                    measData.getBandMeasurementSetting().getBandwidth(),
                    measData.getBandMeasurementSetting().isLnaOn(),
                    measData.getBandMeasurementSetting().getAttenuation());
            measData.setCalibratedPeakValue(calibrationProcessor.getCalibratedValue());
        }
    }

    /**
     * Names are the default view when the firmware supports them, and the band names list is
     * copied into the single-sample packet. Otherwise frequency is the default.
     */
    private void setupBandNames() {
        BandViewMode defaultBandViewMode = BandViewMode.BAND_VIEW_MODE_NAME;

        if (isSupportingBandNames) {
            singleSamplePacket.setBandNames(bandNamesListPacket.getBandNamesList());
        } else {
            defaultBandViewMode = BandViewMode.BAND_VIEW_MODE_FREQUENCY;
        }

        // The list is filled only once, with one entry per measurement in the current sample. For
        // example, four bands with names unsupported give four FREQUENCY entries. Later samples,
        // or a later change in name support, leave the list as it is.
        if (bandViewModeList.isEmpty()) {
            for (int i = 0; i < singleSamplePacket.getMeasurementSample().getMeasurementDataList().size(); i++) {
                bandViewModeList.add(defaultBandViewMode);
            }
        }

    }

    /**
     * Observers are kept in a copy-on-write list, so a callback loop on the executor runs over a
     * snapshot while observers come and go. Registering the same one twice gives it two callbacks
     * per event, and each removal drops only one occurrence.
     */
    @Override
    public void registerObserver(ExpoMRf4Observer observer) {
        this.observers.add(observer);
    }

    @Override
    public void removeObserver(ExpoMRf4Observer observer) {
        this.observers.remove(observer);
    }

    @Override
    public void connectToDevice() {
        executorService.execute(
                () -> {
                    // success is the boolean returned by openCommunication. A thrown exception
                    // leaves it false, and the callback still follows.
                    boolean success = false;
                    try {
                        success = deviceLink.openCommunication(fawDevice);
                    } catch (Exception e) {
                        // TODO: Better exception handling
                        e.printStackTrace();
                    }
                    for (ExpoMRf4Observer observer : observers) {
                        observer.onConnectToDeviceCallback(success);
                    }
                }
        );
    }

    @Override
    public void disconnectFromDevice() {
        executorService.execute(
                () -> {
                    boolean success = false;
                    try {
                        // closeCommunication returns nothing, so success means only that it did
                        // not throw.
                        deviceLink.closeCommunication(fawDevice);
                        success = true;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    for (ExpoMRf4Observer observer : observers) {
                        observer.onDisconnectFromDeviceCallback(success);
                    }
                }
        );
    }

    @Override
    public void readSystemStatus() {
        executorService.execute(
                () -> {
                    boolean success = false;
                    try {
                        systemStatusPacket.read();
                        // The firmware release is cast to FawVersion. A value of another type
                        // throws ClassCastException, which none of the catch blocks below handles.
                        isSupportingBandNames = BandNamesListPacket.isCommandSupported((FawVersion) systemStatusPacket.getFwRelease());
                        success = true;
                    } catch (DeviceLinkExceptions.DeviceLinkException e) {
                        e.printStackTrace();
                    } catch (ISystemStatusPacket.SystemPacketException e) {
                        e.printStackTrace();
                    } catch (Wifi.WifiParemeterException e) {
                        e.printStackTrace();
                    } finally {
                        // Because this is a finally block, observers get the callback even when an
                        // exception not caught above escapes the task.
                        for (ExpoMRf4Observer observer : observers) {
                            observer.onSystemStatusReadCallback(
                                    success
                            );
                        }
                    }
                }
        );
    }

    @Override
    public void readSystemSettings() {
        executorService.execute(
                () -> {
                    boolean success = false;
                    try {
                        systemSettingsPacket.read();
                        success = true;
                    } catch (Exception e) {
                        // TODO: Better error handling
                        e.printStackTrace();
                    } finally {
                        for (ExpoMRf4Observer observer : observers) {
                            observer.onSystemSettingsReadCallback(success);
                        }
                    }
                }
        );
    }

    @Override
    public void writeSystemSettings() {
        executorService.execute(
                () -> {
                    boolean success = false;
                    try {
                        systemSettingsPacket.write();
                        success = true;
                    } catch (Exception e) {
                        // TODO: Better error handling
                        e.printStackTrace();
                    } finally {
                        for (ExpoMRf4Observer observer : observers) {
                            observer.onSystemSettingsWriteCallback(success);
                        }
                    }
                }
        );
    }

    @Override
    public void readMeasurementSettings() {
        executorService.execute(
                () -> {
                    boolean success = false;
                    try {
                        // Only the logger settings are read here. The callback reports just
                        // whether this single call threw.
                        measurementSettingsPacket.readLoggerSettings();
                        success = true;
                    } catch (Exception e) {
                        // TODO: Better error handling
                        e.printStackTrace();
                    } finally {
                        for (ExpoMRf4Observer observer : observers) {
                            observer.onMeasurementSettingsReadCallback(success);
                        }
                    }
                }
        );
    }

    @Override
    public void writeMeasurementSettings() {
        executorService.execute(
                () -> {
                    boolean success = false;
                    try {
                        measurementSettingsPacket.writeLoggerSettings();
                        success = true;
                    } catch (Exception e) {
                        // TODO: Better error handling
                        e.printStackTrace();
                    } finally {
                        for (ExpoMRf4Observer observer : observers) {
                            observer.onMeasurementSettingsWriteCallback(success);
                        }
                    }
                }
        );
    }

    @Override
    public void readBandNamesList() {
        executorService.execute(
                () -> {
                    boolean success = false;
                    try {
                        // Band names are only stored in their packet here. They reach the
                        // single-sample packet later, when setupBandNames runs during
                        // readSingleSample.
                        bandNamesListPacket.readBandNamesList();
                        success = true;
                    } catch (Exception e) {
                        // TODO: Better error handling
                        e.printStackTrace();
                    } finally {
                        for (ExpoMRf4Observer observer : observers) {
                            observer.onBandListNamesReadCallback(success);
                        }
                    }
                }
        );
    }

    @Override
    public void readCalibrationData() {
        executorService.execute(
                () -> {
                    boolean success = false;
                    try {
                        // Loads the tables that performCalibration reads through
                        // getCalibrationDataSet. Samples taken before this succeeds are calibrated
                        // against whatever data set the handler holds at that point.
                        calibrationHandler.readAllCalibrationTables();
                        success = true;
                    } catch (Exception e) {
                        // TODO: Error handling
                        e.printStackTrace();
                    } finally {
                        for (ExpoMRf4Observer observer : observers) {
                            observer.onCalibrationRequestCallback(success);
                        }
                    }
                }
        );
    }

    @Override
    public void readSingleSample(int expectedSamplingDuration) {
        executorService.execute(
                () -> {
                    boolean success = false;
                    try {
                        // The value passed on is the expected duration plus 2000. For example,
                        // 3000 becomes 5000.
                        singleSamplePacket.read_single_sample(expectedSamplingDuration + 2000);
                        // This must run after the read, because it sizes the view mode list from
                        // the new sample's data list. It must also run before the callback, so
                        // observers see the names.
                        setupBandNames();
                        performCalibration(singleSamplePacket.getMeasurementSample().getMeasurementDataList());
                        success = true;
                    } catch (Exception e) {
                        // TODO: Error handling
                        e.printStackTrace();
                    } finally {
                        for (ExpoMRf4Observer observer : observers) {
                            observer.onSingleSampleRequestCallback(success);
                        }
                    }
                }
        );
    }

    @Override
    public void readSpectrumScan() {
        executorService.execute(
                () -> {
                    boolean success = false;
                    try {
                        // Scans skip setupBandNames, so band names and view modes are never
                        // applied to scan data.
                        this.scanPacket.requestScan();
                        performCalibration(this.scanPacket.getMeasurementSample().getMeasurementDataList());
                        success = true;
                    } catch (Exception e) {
                        // TODO: Better handling of exceptions
                        e.printStackTrace();
                    } finally {
                        for (ExpoMRf4Observer observer : observers) {
                            observer.onSpectrumScanRequestCallback(success);
                        }
                    }
                }
        );
    }
}
