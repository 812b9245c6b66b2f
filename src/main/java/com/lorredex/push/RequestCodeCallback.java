/*
 * Adapts the listener of a verification-code request to a Callback: any success response, whatever
 * its text, becomes onSuccess(true), and an error is passed to onFailure unchanged.
 */
package com.lorredex.push;

import api.ApiCallbacks.SuccessErrorListener;

/**
 * Reports a verification-code request: true once the server has taken it.
 */
final class RequestCodeCallback implements SuccessErrorListener {
    final AdpPushClient client;
    final Callback callback;

    RequestCodeCallback(AdpPushClient client, Callback callback) {
        this.client = client;
        this.callback = callback;
    }

    @Override
    public void onSuccess(String response) {
        callback.onSuccess(true);
    }

    @Override
    public void onError(Throwable t) {
        callback.onFailure(t);
    }
}
