/*
 * Holds an event subscription asked for before a connection exists and makes it once the event bus
 * reports CONNECTED.
 */
package com.lorredex.push;

final class DeferredEventSubscribe {
    final ADPPushService owner;
    final String eventName;
    final String subject;
    final boolean sendLast;
    final Callback callback;

    DeferredEventSubscribe(ADPPushService service, String eventName, String subject, boolean sendLast, Callback callback) {
        this.owner = service;
        this.eventName = eventName;
        this.subject = subject;
        this.sendLast = sendLast;
        this.callback = callback;
    }

    public void onEvent(ConnectionStatus status) {
        // Any other status is ignored and the object stays registered, waiting for a later
        // CONNECTED.
        if (status == ConnectionStatus.CONNECTED) {
            owner.subscribeEvent(eventName, subject, sendLast, callback);
            // Unregistering after subscribing means a later CONNECTED event does not subscribe a
            // second time.
            owner.eventBus.unregister(this);
        }
    }
}
