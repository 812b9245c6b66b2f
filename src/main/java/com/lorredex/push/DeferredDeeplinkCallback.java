/*
 * Receives a deferred deep-link Uri and, when the client has a listener whose
 * launchReceivedDeeplink returns true, opens it through launchSingleTaskUri. A null Uri or a
 * missing listener does nothing, and a failure result is ignored.
 */
package com.lorredex.push;

import android.net.Uri;

final class DeferredDeeplinkCallback implements Callback<Uri> {
    final AdpPushClient client;

    DeferredDeeplinkCallback(AdpPushClient client) {
        this.client = client;
    }

    public final void onSuccess(Uri uri) {
        try {
            if (uri != null && this.client.onDeeplinkResponseListener != null) {
                new StringBuilder("Get deferred deep-link (").append(uri).append(")");
                if (this.client.onDeeplinkResponseListener.launchReceivedDeeplink(uri)) {
                    this.client.launchSingleTaskUri(uri.toString(), "Open deferred deep link");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void onFailure(Throwable th) {
    }
}
