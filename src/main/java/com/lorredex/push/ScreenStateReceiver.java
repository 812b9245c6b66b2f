package com.lorredex.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Tracks screen broadcasts in the static ADPPushService.screenOn flag. Screen off cancels any
 * pending reconnect, and screen on passes the manager to reconnectIfScreenOn. Any other action is
 * ignored.
 */
final class ScreenStateReceiver extends BroadcastReceiver {
    final ADPPushService manager;

    ScreenStateReceiver(ADPPushService manager) {
        super();
        this.manager = manager;
    }

    public final void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("android.intent.action.SCREEN_OFF")) {
            ADPPushService.screenOn = false;
            manager.cancelReconnect();
        } else if (intent.getAction().equals("android.intent.action.SCREEN_ON")) {
            ADPPushService.screenOn = true;
            ADPPushService.reconnectIfScreenOn(manager);
        }
    }
}
