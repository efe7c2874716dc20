/*
 * Contract for driving one measuring device. Operation methods start reads, writes and requests,
 * and the observer methods manage listeners. Getter and setter pairs expose the packet objects,
 * the underlying device and the calibration handler. None of the operations returns a value, and
 * each pairs by name with one ExpoMRf4Observer callback, e.g. readCalibrationData with
 * onCalibrationRequestCallback.
 */
package ch.velrerio.expomrf4app.domainmodel.expomrf4library;

import ch.velrerio.expomrf4app.domainmodel.expomrf4library.packets.application.CalibrationHandler;
import ch.velrerio.expomrf4app.domainmodel.expomrf4library.packets.application.MeasurementSettingsPacket;
import ch.velrerio.expomrf4app.domainmodel.expomrf4library.packets.system.ISystemSettingsPacket;
import ch.velrerio.expomrf4app.domainmodel.expomrf4library.packets.system.ISystemStatusPacket;
import ch.velrerio.expomrf4app.domainmodel.fawcomlibrary.IVelreRioDevice;

public interface IExpoMRf4
{
    void readSystemSettings();
    /**
     * The write methods take no arguments, so what they send comes from state held behind the
     * interface, such as the packets reachable through the setters below.
     */
    void writeSystemSettings();
    void readMeasurementSettings();
    void writeMeasurementSettings();
    void readCalibrationData();
    void readSystemStatus();
    void readSingleSample(int sampleNumber);
    void readBandNamesList();
    void readSpectrumScan();
    void registerObserver(ExpoMRf4Observer observer);
    void removeObserver(ExpoMRf4Observer observer);
    void connectToDevice();
    void disconnectFromDevice();
    ISystemSettingsPacket getSystemSettingsPacket();
    void setSystemSettingsPacket(ISystemSettingsPacket systemSettingsPacket);
    ISystemStatusPacket getSystemStatusPacket();
    @SuppressWarnings("UnusedReturnValue") void setSystemStatusPacket(ISystemStatusPacket systemStatusPacket);
    MeasurementSettingsPacket getMeasurementSettingsPacket();
    void setMeasurementSettingsPacket(MeasurementSettingsPacket measurementSettingsPacket);
    IVelreRioDevice getFawDevice();
    void setFawDevice(IVelreRioDevice fawDevice);
    CalibrationHandler getCalibrationHandler();
    void setCalibrationHandler(CalibrationHandler calibrationHandler);
}
