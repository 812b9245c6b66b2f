package com.lorredex.push;

/**
 * Told when the app comes to the foreground (with the resumed activity's class) and when it
 * leaves it.
 */
public interface AppListener {
    void onBecameForeground(Class activity);

    void onBecameBackground();
}
