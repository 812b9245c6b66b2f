package com.lorredex.push;

import android.net.Uri;

/**
 * Gets the deferred deep link of a new install; true lets the client open it.
 */
public interface OnDeeplinkResponseListener {
    boolean launchReceivedDeeplink(Uri uri);
}
