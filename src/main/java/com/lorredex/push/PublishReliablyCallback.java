/*
 * Receives the outcome of a reliable publish; neither handler changes any state, they only build a
 * status text.
 */
package com.lorredex.push;

final class PublishReliablyCallback implements Callback<Boolean> {
    final ADPPushService owner;

    PublishReliablyCallback(ADPPushService service) {
        owner = service;
    }

    @Override
    public void onSuccess(Boolean result) {
        // the message is built but not logged
        new StringBuilder("publishReliably success ").append(result);
    }

    @Override
    public void onFailure(Throwable cause) {
        // cause must be non-null here, since its message is read directly.
        new StringBuilder("publishReliably failed ").append(cause.getMessage());
    }
}
