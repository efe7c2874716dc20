/*
 * Callback contract for the outcome of device operations: each method receives one boolean result
 * for a connect, disconnect, settings read or write, calibration, status, sample, band-name or
 * scan request.
 */
package ch.velrerio.expomrf4app.domainmodel.expomrf4library;

public interface ExpoMRf4Observer
{
    void onConnectToDeviceCallback(boolean connected);
    void onDisconnectFromDeviceCallback(boolean connected);
    void onSystemSettingsReadCallback(boolean success);
    void onSystemSettingsWriteCallback(boolean success);
    void onCalibrationRequestCallback(boolean success);
    void onSystemStatusReadCallback(boolean success);
    void onMeasurementSettingsReadCallback(boolean success);
    void onMeasurementSettingsWriteCallback(boolean success);
    void onSingleSampleRequestCallback(boolean success);
    void onBandListNamesReadCallback(boolean success);
    void onSpectrumScanRequestCallback(boolean success);
}
