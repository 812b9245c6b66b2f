package com.lorredex.push;

/**
 * Boolean callback for ADPPushService calls whose result is not needed. Success and failure are
 * both ignored, and the stored manager is never read.
 */
final class NullBooleanCallback implements Callback<Boolean> {
    final ADPPushService manager;

    NullBooleanCallback(ADPPushService manager) {
        this.manager = manager;
    }

    @Override
    public final void onSuccess(Boolean result) {
    }

    @Override
    public final void onFailure(Throwable throwable) {
    }
}
