/*
 * Tracks foreground state for the whole process through one shared instance: a resume switches to
 * foreground at once and notifies listeners on the transition, while each pause schedules a
 * delayed check on the main thread that a later resume cancels.
 */
package com.lorredex.push;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Whether the app is in the foreground, from its activities' resumes and pauses. The app goes to
 * the background only when no activity resumed within CHECK_DELAY of the last pause.
 */
final class ForegroundManager {
    static final String TAG = ForegroundManager.class.getName();
    static final long CHECK_DELAY = 500;

    private static ForegroundManager instance;

    /**
     * Copy-on-write so listeners can be added or cleared while a notification loop is running.
     */
    final List<AppListener> listeners = new CopyOnWriteArrayList<>();
    boolean foreground = false;
    boolean paused = true;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Runnable check;
    private String activeActivityClassName;

    /**
     * The context is not used; every caller shares the one lazily created instance.
     */
    static synchronized ForegroundManager get(Context context) {
        if (instance == null) {
            instance = new ForegroundManager();
        }
        return instance;
    }

    void addListener(AppListener listener) {
        listeners.add(listener);
    }

    void removeListeners() {
        listeners.clear();
    }

    boolean isForeground() {
        return foreground;
    }

    boolean isBackground() {
        return !foreground;
    }

    String getActiveActivityClassName() {
        return activeActivityClassName;
    }

    void onActivityResumed(Activity activity) {
        paused = false;
        boolean wasBackground = !foreground;
        foreground = true;
        activeActivityClassName = activity.getClass().getName();
        if (check != null) {
            // Cancelling the pending check keeps a quick switch between activities from counting
            // as leaving: pause at 0 ms, resume at 300 ms, and the 500 ms check never runs.
            handler.removeCallbacks(check);
        }
        // Listeners hear only the background-to-foreground transition, not every resume; one that
        // throws is logged and the rest are still called.
        if (wasBackground) {
            Log.d(TAG, "app foreground");
            for (AppListener listener : listeners) {
                try {
                    listener.onBecameForeground(activity.getClass());
                } catch (Exception e) {
                    Log.e(TAG, "AppListener threw exception!", e);
                }
            }
        }
    }

    void onActivityPaused() {
        paused = true;
        if (check != null) {
            handler.removeCallbacks(check);
        }
        // Each pause replaces any earlier check, so only the delay after the last pause counts.
        check = new BackgroundCheckRunnable(this);
        handler.postDelayed(check, CHECK_DELAY);
    }
}
