package com.lorredex.push;

/**
 * Changes of this device's installation, posted on the event bus.
 */
public enum DeviceEvents {
    /** The server no longer knows the stored installation id; a new one is being created. */
    DeviceIdChange
}
