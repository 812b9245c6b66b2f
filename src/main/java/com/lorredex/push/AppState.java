package com.lorredex.push;

/**
 * Life of the app and its registration, posted on the event bus.
 */
public enum AppState {
    INITIALIZED,
    LAUNCH,
    INSTALL,
    FOREGROUND,
    BACKGROUND,
    REGISTERING,
    REGISTERED,
    PROTECTED_GRANT_NEEDED
}
