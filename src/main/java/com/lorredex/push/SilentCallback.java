package com.lorredex.push;

/**
 * Untyped callback that drops both success values and failures. The stored client is never read.
 */
final class SilentCallback implements Callback {
    final AdpPushClient client;

    SilentCallback(AdpPushClient client) {
        this.client = client;
    }

    @Override
    public final void onSuccess(Object o) {
    }

    @Override
    public final void onFailure(Throwable throwable) {
    }
}
