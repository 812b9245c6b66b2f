/*
 * Handles the broadcast for a tapped notification by handing the intent to GcmMessageHandler's
 * click handling.
 */
package com.lorredex.push.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationManagerCompat;

import com.lorredex.push.GcmMessageHandler;

public class ChabokNotificationOpenedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        new StringBuilder("----> Broadcast received a notification action with ").append(intent);

        GcmMessageHandler.handleClickNotification(context, intent);
        // Only action-button taps cancel the notification here, by its notificationId extra, which
        // defaults to 1 when absent.
        final boolean isAction = intent.getBooleanExtra("action_button", false);

        if (isAction) {
            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
            notificationManager.cancel(intent.getIntExtra("notificationId", 1));
        }
    }
}
