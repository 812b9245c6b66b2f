/*
 * Unsubscribes a topic through the shared MQTT client on a background thread, then calls
 * subscribeAll for the owning service; success reaches the callback on the UI thread.
 */
package com.lorredex.push;

import android.os.AsyncTask;
import android.util.Log;

class EventUnsubscribeTask extends AsyncTask<Void, Void, Boolean> {
    final ADPPushService owner;
    final String topic;
    final Callback callback;

    EventUnsubscribeTask(ADPPushService service, String topic, Callback callback) {
        this.owner = service;
        this.topic = topic;
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        try {
            Log.d(ADPPushService.TAG, "Subscribing on event " + topic);
            ADPPushService.client.mqttClient.unsubscribe(topic);
            ADPPushService.subscribeAll(owner);
            return true;
        } catch (Exception e) {
            // The failure is reported from the background thread itself, and returning false stops
            // onPostExecute from also reporting success.
            callback.onFailure(e);
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean success) {
        if (success) {
            // Success is delivered as the string "true", not as a Boolean.
            callback.onSuccess("true");
        }
    }
}
