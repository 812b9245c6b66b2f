package com.lorredex.push;

/**
 * The GCM token has been fetched ("---" when it could not be); as an InstallationEvent it saves
 * the installation with it.
 */
public class GcmTokenEvent extends InstallationEvent {
    public GcmTokenEvent(String token) {
        super(token);
    }
}
