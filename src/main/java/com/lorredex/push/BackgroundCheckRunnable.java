/*
 * Runs as a deferred check that moves the shared ForegroundManager state from foreground to
 * background and tells every registered AppListener. It only acts when the manager is still marked
 * foreground and also marked paused; otherwise it logs and leaves the state alone.
 */
package com.lorredex.push;

import android.util.Log;

import java.util.Iterator;

final class BackgroundCheckRunnable implements Runnable {
    final ForegroundManager manager;

    BackgroundCheckRunnable(ForegroundManager manager) {
        this.manager = manager;
    }

    @Override
    public final void run() {
        // Clearing foreground before notifying means a second run of this check takes this branch
        // and does not notify listeners again.
        if (!manager.foreground || !manager.paused) {
            Log.d(ForegroundManager.TAG, "still foreground");
        } else {
            manager.foreground = false;
            Log.d(ForegroundManager.TAG, "app background");
            Iterator<AppListener> it = manager.listeners.iterator();
            while (it.hasNext()) {
                AppListener listener = it.next();
                try {
                    listener.onBecameBackground();
                } catch (Exception e) {
                    Log.e(ForegroundManager.TAG, "AppListener threw exception!", e);
                }
            }
        }
    }
}
