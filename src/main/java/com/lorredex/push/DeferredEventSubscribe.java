package com.lorredex.push;

/**
 * Holds a request until the connection comes up, then forwards it through subscribeEvent once and
 * unregisters from the bus.
 */
final class DeferredEventSubscribe {
    final ADPPushService owner;
    final String topic;
    final String message;
    final boolean durable;
    final Callback callback;

    DeferredEventSubscribe(ADPPushService service, String topic, String message, boolean durable, Callback callback) {
        this.owner = service;
        this.topic = topic;
        this.message = message;
        this.durable = durable;
        this.callback = callback;
    }

    /**
     * Statuses other than CONNECTED are ignored and the request stays pending.
     */
    public void onEvent(ConnectionStatus status) {
        if (status == ConnectionStatus.CONNECTED) {
            owner.subscribeEvent(topic, message, durable, callback);
            owner.eventBus.unregister(this);
        }
    }
}
