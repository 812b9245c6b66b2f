package com.lorredex.push;

/**
 * Adapts the API callback to the user Callback, handing back the installation given at
 * construction.
 */
final class SaveResultAdapter implements RemoteApi.Model.ApiCallback {

    final AdpPushClient client;
    final Callback callback;
    final RemoteApi.Installation result;

    SaveResultAdapter(AdpPushClient client, Callback callback, RemoteApi.Installation result) {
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
