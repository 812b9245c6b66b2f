/*
 * Reacts to connectivity changes for the push service: when online it asks for a reconnect if the
 * screen is on, otherwise it cancels any pending reconnect.
 */
package com.lorredex.push;

import android.content.Context;
import android.content.Intent;

final class ConnectivityReceiver implements ConnectivityListener {

    final ADPPushService owner;

    ConnectivityReceiver(ADPPushService service) {
        owner = service;
    }

    @Override
    public void onChange(Context context, Intent intent) {
        // Locking on the service class keeps this check-and-act from interleaving with other code
        // that synchronizes on the same class.
        synchronized (ADPPushService.class) {
            if (ADPPushService.isOnline(owner)) {
                ADPPushService.reconnectIfScreenOn(owner);
            } else {
                owner.cancelReconnect();
            }
        }
    }
}
