package com.lorredex.push;

/**
 * Callback that ignores both outcomes of an installation request.
 */
final class NullClientCallback implements Callback<ApiClient.Installation> {
    final AdpPushClient client;

    NullClientCallback(AdpPushClient client) {
        this.client = client;
    }

    @Override
    public final void onSuccess(ApiClient.Installation installation) {
    }

    @Override
    public final void onFailure(Throwable throwable) {
    }
}
