/*
 * Builds a notification from a push message with a second argument of 0 and, on a background
 * thread, hands it with the application context and activity class to
 * GcmMessageHandler.sendNotification.
 */
package com.lorredex.push;

import android.os.AsyncTask;

final class SendNotificationTask extends AsyncTask<Void, Void, Boolean> {
    final AdpPushClient client;
    final Class activityClass;
    final PushMessage message;

    SendNotificationTask(AdpPushClient client, Class activityClass, PushMessage message) {
        this.client = client;
        this.activityClass = activityClass;
        this.message = message;
    }

    @Override
    protected Boolean doInBackground(Void... params) {

        ChabokNotification notification = new ChabokNotification(message, 0);
        GcmMessageHandler.sendNotification(client.getApplicationContext(), activityClass, notification);

        return true;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // The true result only marks completion, so nothing beyond the default handling happens on
        // the UI thread.
        super.onPostExecute(result);
    }
}
