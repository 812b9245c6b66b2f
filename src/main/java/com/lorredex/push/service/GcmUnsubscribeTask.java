/*
 * Unsubscribes the device's GCM token from a topic derived from the given topic string, on a
 * background thread; the result is true in every case.
 */
package com.lorredex.push.service;

import android.content.Context;
import android.os.AsyncTask;

import com.lorredex.push.AdpPushClient;
import com.google.android.gms.gcm.GcmPubSub;
import com.google.android.gms.iid.InstanceID;

final class GcmUnsubscribeTask extends AsyncTask<Void, Void, Boolean> {

    final String topic;
    final Context context;

    GcmUnsubscribeTask(Context context, String topic) {
        this.context = context;
        this.topic = topic;
    }

    @Override
    protected final Boolean doInBackground(Void... params) {
        try {
            InstanceID instanceID = InstanceID.getInstance(this.context);
            String gcmToken = instanceID.getToken(AdpPushClient.get().getSenderId(), "GCM");

            GcmPubSub pubSub = GcmPubSub.getInstance(context);

            // With exactly two pieces after splitting on "public/", the second is used; otherwise
            // the first. For example, "public/news" yields "/topics/news".
            String[] parts = this.topic.split("public/");
            String path = parts[0];
            if (parts.length == 2) path = parts[1];

            // The path is matched against "default" ignoring case, the same mapping as the
            // subscribe task, so both tasks address the same topic.
            String topicName = "/topics/" + (path.equalsIgnoreCase("default") ? "chabok" : path);

            pubSub.unsubscribe(gcmToken, topicName);

        } catch (Exception e) {

        }

        return true;
    }

    @Override
    protected final void onPostExecute(Boolean result) {
    }

}
