/*
 * Completes an installation save started by SaveInstallationTask. On success it clears the
 * registering flag, records the registration, resets the shared failure counter, posts REGISTERED,
 * stores the installation flag, and then starts or restarts PushService. On failure it clears both
 * flags, logs the error, posts disconnect and failure events and schedules a backoff retry.
 */
package com.lorredex.push;

import android.util.Log;

final class SaveInstallationCallback implements callbacks.VoidCallback {

    final SaveInstallationTask task;

    SaveInstallationCallback(SaveInstallationTask task) {
        this.task = task;
    }

    @Override
    public final void onSuccess() {
        task.client.registering = false;
        task.client.registeredOnce = true;
        // A static counter, set back to zero after any successful save.
        AdpPushClient.failed_tries = 0;

        task.client.eventBus.post(AppState.REGISTERED);
        // Checked before isNewInstall is cleared below, so the deep link is requested only on the
        // first successful save of a new install that has a listener.
        if (task.client.isNewInstall && task.client.onDeeplinkResponseListener != null)
            task.client.getDeferredDeepLink();
        task.client.isNewInstall = false;
        task.client.getSharedPreferences().edit().putBoolean("chabokInstallation", true).apply();
        task.client.isLaunched = false;

        // With restart set, subscriptions are marked dirty and RESTART forces a new connection.
        // Otherwise START only connects if needed.
        if (task.restart) {
            AdpPushClient.get()
                    .makeSubsDirty();
            PushService.performAction(task.client.getApplicationContext(), "RESTART");
        } else {
            PushService.performAction(task.client.getApplicationContext(), "START");
        }
    }

    @Override
    public final void onError(Throwable ex) {
        task.client.registering = false;
        task.client.registeredOnce = false;

        Log.e(AdpPushClient.TAG, "Cannot save device, Reason: " + ex.getMessage(), ex);
        task.client.eventBus.post(ConnectionStatus.DISCONNECTED);
        task.client.eventBus.post(PushEvent.FailInstallationReq);
        task.client.retryRegistrationBackoff();
    }

}
