/*
 * Adapts a void save callback to a caller's Callback. On success it hands back the repository
 * object given at construction, and on error it passes the throwable through unchanged as a
 * failure.
 */
package com.lorredex.push;

final class InstallationResultAdapter implements callbacks.VoidCallback {

    final AdpPushClient client;
    final Callback callback;
    final rest.Repository result;

    InstallationResultAdapter(AdpPushClient client, Callback callback, rest.Repository result) {
        this.client = client;
        this.callback = callback;
        this.result = result;
    }

    @Override
    public final void onSuccess() {
        callback.onSuccess(result);
    }

    @Override
    public final void onError(Throwable ex) {
        callback.onFailure(ex);
    }
}
