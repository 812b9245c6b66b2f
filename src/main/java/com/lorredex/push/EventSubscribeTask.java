/*
 * Runs one MQTT subscribe of a topic on a background thread through the service's static client
 * and turns the outcome into Callback calls.
 */
package com.lorredex.push;

import android.os.AsyncTask;

/**
 * Subscribes to an event topic off the main thread; failure is reported from the background
 * thread, success from onPostExecute.
 */
final class EventSubscribeTask extends AsyncTask<Void, Void, Boolean> {
    final ADPPushService manager;
    final String topic;
    final boolean sendLast;
    final Callback callback;

    EventSubscribeTask(ADPPushService manager, String topic, boolean sendLast, Callback callback) {
        this.manager = manager;
        this.topic = topic;
        this.sendLast = sendLast;
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            // QoS follows sendLast: true subscribes at 0, false at 1.
            ADPPushService.client.mqttClient.subscribe(topic, sendLast ? 0 : 1);
            return true;
        } catch (Exception e) {
            callback.onFailure(e);
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean res) {
        if (res) {
            // The success value is the string "true"; a false result was already reported through
            // onFailure.
            callback.onSuccess("true");
        }
    }
}
