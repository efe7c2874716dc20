/*
 * Contract for WiFi data in two directions. The settings part holds the SSID and password with
 * their sizes plus an update flag, and can be written into or read from packets. The status part
 * holds the connected SSID and a connected flag, read from a separate status packet; that read can
 * fail with WifiParemeterException.
 */
package ch.velrerio.expomrf4app.domainmodel.fawparameterclasslibrary;

import java.util.concurrent.atomic.AtomicInteger;

public interface IWifi {
    void setUpdateComSettings(boolean updateComSettings);

    void setSsid(String SSID);

    void setSsidSize(int ssidSize);

    void setPassword(String password);

    void setPasswordSize(int passwordSize);

    void setConnectedSsid(String connectedSsid);

    void setConnected(boolean connected);

    boolean isUpdateComSettings();

    String getSsid();

    int getSsidSize();

    String getPassword();

    int getPasswordSize();

    String getConnectedSsid();

    boolean isConnected();

    void extractSettingsPacket(byte[] rcv, AtomicInteger index);

    void addToArray(byte[] toSend, AtomicInteger element_index);

    void extractStatusPacket(byte[] rcv, AtomicInteger index) throws Wifi.WifiParemeterException;
}
