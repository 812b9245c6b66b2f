/*
 * Logs the outcome of an installation delete request: a warning with the id and the object on
 * success, and an error with the throwable on failure.
 */
package com.lorredex.push;

import android.util.Log;

final class DeleteLoggingCallback implements Callback<rest.Repository> {
    final AdpPushClient client;

    DeleteLoggingCallback(AdpPushClient client) {
        this.client = client;
    }

    @Override
    public final void onSuccess(rest.Repository installation) {
        Log.w(AdpPushClient.TAG, "Deleted " + installation.getId() + ": " + installation);
    }

    @Override
    public final void onFailure(Throwable throwable) {
        Log.e(AdpPushClient.TAG, "Delete Error " + throwable);
    }
}
