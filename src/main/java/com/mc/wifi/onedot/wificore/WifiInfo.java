package com.mc.wifi.onedot.wificore;

/**
 * One network of the Wi-Fi list, as the home tab and the detail screen show it.
 */
public class WifiInfo {
    private String ssid;
    /** Signal strength in percent, 0 to 100. */
    private int signalStrength;
    /** Signal level, 1 (weak) to 4 (strong). */
    private int signalLevel;
    /** Security as shown, e.g. "WPA/WPA2". */
    private String security;
    private String password;
    private boolean connected;

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public int getSignalStrength() {
        return signalStrength;
    }

    public void setSignalStrength(int signalStrength) {
        this.signalStrength = signalStrength;
    }

    public int getSignalLevel() {
        return signalLevel;
    }

    public void setSignalLevel(int signalLevel) {
        this.signalLevel = signalLevel;
    }

    public String getSecurity() {
        return security;
    }

    public void setSecurity(String security) {
        this.security = security;
    }

    public String getPassword() {
        return password;
    }

    public boolean isConnected() {
        return connected;
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }
}
