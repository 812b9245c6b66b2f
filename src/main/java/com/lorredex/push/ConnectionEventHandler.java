package com.lorredex.push;

/**
 * One-shot listener that delays a subscribe until the connection reports CONNECTED.
 */
final class ConnectionEventHandler {
    final ADPPushService manager;
    final String topic;
    final boolean withRetry;
    final Callback callback;

    ConnectionEventHandler(ADPPushService manager, String str, boolean persistent, Callback callback) {
        this.manager = manager;
        this.topic = str;
        this.withRetry = persistent;
        this.callback = callback;
    }

    public final void onEvent(ConnectionStatus status) {
        // Other statuses are ignored, and the handler stays registered until a CONNECTED event
        // arrives.
        if (status == ConnectionStatus.CONNECTED) {
            manager.subscribe(this.topic, this.withRetry, this.callback);
            // Unregisters after the first CONNECTED event so that later reconnects do not
            // subscribe again.
            manager.eventBus.unregister(this);
        }
    }
}
