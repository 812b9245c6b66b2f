package com.lorredex.push;

/**
 * One-shot listener that publishes once the connection reports CONNECTED, unless the event was
 * already delivered through a fallback request.
 */
final class PublishOnConnectListener {
    final ADPPushService manager;
    final String eventName;
    final String topic;
    final boolean retryOnFail;
    final boolean useFallback;
    final Callback callback;

    PublishOnConnectListener(ADPPushService manager, String str, String str2, boolean z, boolean z2, Callback callback) {
        this.manager = manager;
        this.eventName = str;
        this.topic = str2;
        this.retryOnFail = z;
        this.useFallback = z2;
        this.callback = callback;
    }

    public final void onEvent(ConnectionStatus status) {
        if (status == ConnectionStatus.CONNECTED) {
            try {
                // Skips events already delivered by the fallback path so they are not published
                // twice.
                if (PushEventManager.getInstance().ignoreRetryPublishEvent(this.eventName)) {
                    String tag = FileLogger.TAG;
                    new StringBuilder("-- Ignore publishing delivered events..... by fallback request for fallback publish.  topic = ")
                            .append(this.topic);
                    manager.eventBus.unregister(this);
                    return;
                }
                manager.sendPublish(this.topic, this.eventName, this.retryOnFail, this.useFallback, this.callback);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Unregisters even if the publish throws, so it runs at most once.
            manager.eventBus.unregister(this);
        }
    }
}
