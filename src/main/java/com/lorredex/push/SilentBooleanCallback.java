package com.lorredex.push;

/**
 * Boolean callback that ignores both success and failure. It lets a caller supply a non-null
 * callback whose result is dropped.
 */
final class SilentBooleanCallback implements Callback<Boolean> {
    final ADPPushService manager;

    SilentBooleanCallback(ADPPushService manager) {
        this.manager = manager;
    }

    @Override
    public final void onSuccess(Boolean result) {
    }

    @Override
    public final void onFailure(Throwable throwable) {
    }
}
