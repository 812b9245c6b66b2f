/*
 * Forwards each activity resume and pause of the Application to the client's ForegroundManager and
 * keeps the client's current activity in step; the created, started, stopped and saved-state
 * callbacks do nothing.
 */
package com.lorredex.push;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Hands the Application's activity resumes and pauses to the client's ForegroundManager and keeps
 * the client's current activity.
 */
final class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {
    final AdpPushClient client;

    ActivityLifecycleTracker(AdpPushClient client) {
        this.client = client;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // The current activity is set before the foreground manager runs, so it is already in
        // place when foreground listeners are called.
        client.setCurrentActivity(activity);
        client.foreground.onActivityResumed(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        client.foreground.onActivityPaused();
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Cleared only when the destroyed activity is still the current one, so if B resumed
        // before A is destroyed, B stays current.
        if (client.currentActivity == activity) {
            client.setCurrentActivity(null);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
