/*
 * Holds the arguments of a subscription until the service's event bus reports CONNECTED. It then
 * calls subscribe and unregisters itself, so it fires at most once. Any other status leaves it
 * registered.
 */
package com.lorredex.push;

final class ConnectionEventHandler {
    final ADPPushService manager;
    final String topic;
    final boolean localSubscription;
    final Callback callback;

    ConnectionEventHandler(ADPPushService manager, String topic, boolean localSubscription, Callback callback) {
        this.manager = manager;
        this.topic = topic;
        this.localSubscription = localSubscription;
        this.callback = callback;
    }

    public final void onEvent(ConnectionStatus status) {
        if (status == ConnectionStatus.CONNECTED) {
            manager.subscribe(this.topic, this.localSubscription, this.callback);
            manager.eventBus.unregister(this);
        }
    }
}
