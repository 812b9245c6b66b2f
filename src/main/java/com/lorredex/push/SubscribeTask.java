package com.lorredex.push;

import android.os.AsyncTask;

/**
 * Subscribes to a topic off the main thread. Failure is reported from the background thread,
 * success from the main thread in onPostExecute.
 */
final class SubscribeTask extends AsyncTask<Void, Void, Boolean> {
    final ADPPushService manager;
    final String topic;
    final boolean persistent;
    final Callback callback;

    SubscribeTask(ADPPushService manager, String topic, boolean persistent, Callback callback) {
        super();
        this.manager = manager;
        this.topic = topic;
        this.persistent = persistent;
        this.callback = callback;
    }

    @Override
    protected final Boolean doInBackground(Void... params) {
        try {
            // A persistent subscription passes 0 as the second argument and a non-persistent one
            // passes 1.
            ADPPushService.client.mqttClient.subscribe(topic, persistent ? 0 : 1);
            ADPPushService.markSubscriptionsClean(manager);
            return true;
        } catch (Exception e) {
            String tag = ADPPushService.TAG;
            // onFailure runs on the worker thread, and onSuccess is then never called because
            // false is returned.
            callback.onFailure(e);
            return false;
        }
    }

    @Override
    protected final void onPostExecute(Boolean res) {
        if (res) {
            callback.onSuccess("true");
        }
    }
}
