package com.lorredex.push;

/**
 * Passes a publish result on; a persistent publish that failed is kept as an offline message and
 * sent again on the next connection.
 */
final class PublishResultCallback implements Callback<Boolean> {
    final ADPPushService service;
    final Callback<Boolean> callback;
    final boolean persistent;
    final String topic;
    final String message;
    final boolean retained;

    PublishResultCallback(ADPPushService service, Callback<Boolean> callback, boolean persistent, String topic,
                          String message, boolean retained) {
        this.service = service;
        this.callback = callback;
        this.persistent = persistent;
        this.topic = topic;
        this.message = message;
        this.retained = retained;
    }

    @Override
    public void onSuccess(Boolean result) {
        callback.onSuccess(result);
    }

    @Override
    public void onFailure(Throwable t) {
        if (persistent) {
            ADPPushService.storeOfflineMessage(service, topic, message, retained);
        }
        callback.onFailure(t);
    }
}
