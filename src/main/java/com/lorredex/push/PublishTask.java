/*
 * Publishes a UTF-8 encoded message to an MQTT topic on a background thread through the shared
 * client's mqttClient, passing the retained flag through. Failures reach the callback from the
 * background thread; success reaches it afterwards on the UI thread as true.
 */
package com.lorredex.push;

import android.os.AsyncTask;
import android.util.Log;

final class PublishTask extends AsyncTask<Void, Void, Boolean> {
    final ADPPushService owner;
    final String topic;
    final String message;
    final boolean atMostOnce;
    final boolean retained;
    final Callback callback;

    PublishTask(ADPPushService service,
                String topic,
                String message,
                boolean atMostOnce,
                boolean retained,
                Callback callback) {
        this.owner = service;
        this.topic = topic;
        this.message = message;
        this.atMostOnce = atMostOnce;
        this.retained = retained;
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            Log.d(ADPPushService.TAG, "Publishing on topic " + topic + ": " + message.getBytes("UTF-8"));
            ADPPushService.client.mqttClient.publish(topic, message.getBytes("UTF-8"),
                    (atMostOnce ? 0 : 1), retained);
            return true;
        } catch (Exception e) {
            // Falling through to return false keeps onPostExecute from also calling onSuccess
            // after this failure.
            callback.onFailure(e);
        }

        return false;
    }

    @Override
    protected void onPostExecute(Boolean success) {
        if (success)
            callback.onSuccess(true);
    }
}
