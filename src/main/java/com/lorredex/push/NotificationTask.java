/*
 * Wraps one notification as a Runnable so it can be handed to a scheduler; when run, it passes the
 * stored context, activity class and notification to GcmMessageHandler.sendNotification.
 */
package com.lorredex.push;

import android.content.Context;

/**
 * Shows the notification of a GCM message on the handler's scheduler.
 */
final class NotificationTask implements Runnable {
    final Context context;
    final Class<?> activityClass;
    final ChabokNotification notification;

    NotificationTask(Context context, String push, String collapseKey, GcmMessageHandler handler,
                     Class<?> activityClass, ChabokNotification notification) {
        this.context = context;
        this.activityClass = activityClass;
        this.notification = notification;
    }

    @Override
    public void run() {
        GcmMessageHandler.sendNotification(context, activityClass, notification);
    }
}
