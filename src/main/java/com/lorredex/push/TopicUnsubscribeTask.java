/*
 * Unsubscribes from an MQTT topic on a background thread, then resets the service.
 */
package com.lorredex.push;

import android.os.AsyncTask;

final class TopicUnsubscribeTask extends AsyncTask<Void, Void, Boolean> {

    final ADPPushService manager;
    final Callback callback;
    final String topic;

    TopicUnsubscribeTask(ADPPushService service, String topic, Callback callback) {
        this.manager = service;
        this.topic = topic;
        this.callback = callback;
    }

    @Override
    protected final Boolean doInBackground(Void... params) {
        try {
            // Failure is reported from the background thread inside the catch. Success waits for
            // onPostExecute, which ignores a false result.
            ADPPushService.client.mqttClient.unsubscribe(topic);
            this.manager.reset();
            return true;
        } catch (Exception e) {
            callback.onFailure(e);
            return false;
        }
    }

    @Override
    protected final void onPostExecute(Boolean b) {
        if (b) callback.onSuccess(true);
    }

}
