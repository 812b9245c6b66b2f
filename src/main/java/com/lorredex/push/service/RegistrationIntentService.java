/*
 * Fetches or deletes the instance ID token in the background. A normal intent gets a token for the
 * client's sender id, posts it on the default event bus, and subscribes each non-private topic
 * through GcmSubscribeTask. An intent whose unregister extra is true deletes the token instead. An
 * IOException from either call posts a token event that carries a fixed marker string in place of
 * a token.
 */
package com.lorredex.push.service;

import com.lorredex.push.GcmTokenEvent;

import eventbus.EventBus;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.lorredex.push.AdpPushClient;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

import java.io.IOException;

public class RegistrationIntentService extends IntentService {

    public RegistrationIntentService() {
        super("RegistrationIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        InstanceID instanceID = InstanceID.getInstance(this);
        String token;
        try {
            // A null intent or null extras takes the token-fetching branch.
            if (intent != null && intent.getExtras() != null && intent.getExtras().getBoolean("unregister")) {
                instanceID.deleteToken(AdpPushClient.get().getSenderId(),
                        GoogleCloudMessaging.INSTANCE_ID_SCOPE);
            } else {
                token = instanceID.getToken(AdpPushClient.get().getSenderId(),
                        GoogleCloudMessaging.INSTANCE_ID_SCOPE);

                EventBus.getDefault().post(new GcmTokenEvent(token));

                String[] subscriptions = AdpPushClient.get().getSubscriptions();


                for (String topic : subscriptions) {
                    // Topics starting with "private/" are skipped.
                    if (!topic.startsWith("private/")) subscribe(topic, this);
                }
            }

        } catch (IOException e) {
            EventBus.getDefault().post(new GcmTokenEvent("---"));
        }
    }

    public static void subscribe(String topic, Context context) {
        // Each topic gets its own task on the shared thread pool, so several subscriptions can run
        // at once; the task ignores the Void arguments.
        new GcmSubscribeTask(context, topic)
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[]{null, null, null});
    }

    public static void unsubscribe(String topic, Context context) {
        new GcmUnsubscribeTask(context, topic)
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[]{null, null, null});
    }
}
