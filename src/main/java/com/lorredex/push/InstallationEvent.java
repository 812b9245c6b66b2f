package com.lorredex.push;

/**
 * The device token is known: the installation is saved with it.
 */
public class InstallationEvent {
    private final String deviceToken;

    public InstallationEvent(String deviceToken) {
        this.deviceToken = deviceToken;
    }

    public String getDeviceToken() {
        return deviceToken;
    }
}
