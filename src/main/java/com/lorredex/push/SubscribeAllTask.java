/*
 * On a background thread, subscribes the static MQTT client to the topics and QoS levels from
 * getSubscriptionTopics in a single call, then marks the subscriptions clean.
 */
package com.lorredex.push;

import android.os.AsyncTask;

final class SubscribeAllTask extends AsyncTask<Void,Void,Boolean> {
    final ADPPushService manager;

    SubscribeAllTask(ADPPushService manager) {
        this.manager = manager;
    }

    @Override
    protected final Boolean doInBackground(Void... params) {
        try {
            // first element holds the channels, second their qos levels
            Object[] subscriptions = ADPPushService.getSubscriptionTopics(manager);
            // An empty result means there is nothing to subscribe, so the task returns false and
            // the subscription state stays as it was.
            if (subscriptions.length == 0) return false;
            ADPPushService.client.mqttClient.subscribe((String[]) subscriptions[0], (int[]) subscriptions[1]);
            ADPPushService.markSubscriptionsClean(manager);
        } catch (Exception ignored) {
        }
        return true;
    }

    @Override
    protected final void onPostExecute(final Boolean success) {
    }

}
