package com.lorredex.push;

import android.os.AsyncTask;

/**
 * Subscribes to an MQTT topic off the main thread. doInBackground calls subscribe on the service's
 * shared client and then markSubscriptionsClean, and onPostExecute reports success on the UI
 * thread. On failure, onFailure is called straight from the background thread and onPostExecute
 * reports nothing, so each run reports one outcome.
 */
final class SubscribeTask extends AsyncTask<Void, Void, Boolean> {
    final ADPPushService manager;
    final String topic;
    final boolean localSubscription;
    final Callback callback;

    SubscribeTask(ADPPushService manager, String topic, boolean localSubscription, Callback callback) {
        super();
        this.manager = manager;
        this.topic = topic;
        this.localSubscription = localSubscription;
        this.callback = callback;
    }

    @Override
    protected final Boolean doInBackground(Void... params) {
        try {
            // A local subscription passes 0 as the second argument and any other one passes 1.
            ADPPushService.client.mqttClient.subscribe(topic, localSubscription ? 0 : 1);
            // Runs only after subscribe returns without throwing.
            ADPPushService.markSubscriptionsClean(manager);
            return true;
        } catch (Exception e) {
            callback.onFailure(e);
            return false;
        }
    }

    @Override
    protected final void onPostExecute(Boolean res) {
        if (res) {
            // Success is reported as the string "true", not as a Boolean.
            callback.onSuccess("true");
        }
    }
}
