/*
 * Holds a publish request until the service's event bus reports CONNECTED, then sends it through
 * sendPublish and unregisters. Before sending, it asks PushEventManager.ignoreRetryPublishEvent
 * about the message. If that returns true, the listener unregisters without publishing.
 */
package com.lorredex.push;

final class PublishOnConnectListener {
    final ADPPushService manager;
    final String message;
    final String topic;
    final boolean persistent;
    final boolean retained;
    final Callback callback;

    PublishOnConnectListener(ADPPushService manager, String message, String topic, boolean persistent, boolean retained, Callback callback) {
        this.manager = manager;
        this.message = message;
        this.topic = topic;
        this.persistent = persistent;
        this.retained = retained;
        this.callback = callback;
    }

    public final void onEvent(ConnectionStatus status) {
        if (status == ConnectionStatus.CONNECTED) {
            try {
                if (PushEventManager.getInstance().ignoreRetryPublishEvent(this.message)) {
                    new StringBuilder("-- Ignore publishing delivered events..... by fallback request for fallback publish.  topic = ")
                            .append(this.topic);
                    manager.eventBus.unregister(this);
                    return;
                }
                manager.sendPublish(this.topic, this.message, this.persistent, this.retained, this.callback);
            } catch (Exception e) {
                // Exceptions from the check or from sendPublish are printed and swallowed. The
                // unregister below still runs, so a failed publish is not tried again on a later
                // connect.
                e.printStackTrace();
            }
            manager.eventBus.unregister(this);
        }
    }
}
