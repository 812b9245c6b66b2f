/*
 * Adapts the verification answer's JSON to a Callback, passing an error on to onFailure unchanged.
 */
package com.lorredex.push;

import org.json.JSONObject;

import api.ApiCallbacks.JsonCallback;

/**
 * Reports whether the server accepted the verification code (its answer's "verified").
 */
final class VerificationResultCallback extends JsonCallback {
    final AdpPushClient client;
    final Callback callback;

    VerificationResultCallback(AdpPushClient client, Callback callback) {
        this.client = client;
        this.callback = callback;
    }

    @Override
    public void onSuccess(JSONObject result) {
        // optBoolean gives false when "verified" is missing or cannot be read as a boolean, so an
        // unexpected answer counts as not verified.
        callback.onSuccess(result.optBoolean("verified"));
    }

    @Override
    public void onError(Throwable t) {
        callback.onFailure(t);
    }
}
