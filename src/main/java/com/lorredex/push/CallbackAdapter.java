/*
 * Bridges an API success/error listener to a Callback, passing the result string to onSuccess and
 * any error to onFailure unchanged.
 */
package com.lorredex.push;

import api.ApiCallbacks.SuccessErrorListener;

class CallbackAdapter implements SuccessErrorListener {

    final AdpPushClient client;
    final Callback callback;

    CallbackAdapter(AdpPushClient client, Callback callback) {
        this.client = client;
        this.callback = callback;
    }

    @Override
    public void onSuccess(String result) {
        callback.onSuccess(result);
    }

    @Override
    public void onError(Throwable t) {
        callback.onFailure(t);
    }
}
