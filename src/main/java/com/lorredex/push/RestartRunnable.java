/*
 * Marks the client's subscriptions dirty, then sends RESTART to PushService through the manager's
 * context.
 */
package com.lorredex.push;

final class RestartRunnable implements Runnable {
    final ADPPushService manager;

    RestartRunnable(ADPPushService manager) {
        this.manager = manager;
    }

    @Override
    public final void run() {
        AdpPushClient.get().makeSubsDirty();
        PushService.performAction(manager.context, "RESTART");
    }
}
