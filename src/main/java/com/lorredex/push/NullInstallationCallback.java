package com.lorredex.push;

/**
 * Installation callback that discards both outcomes. The client reference it stores is not used by
 * either method.
 */
final class NullInstallationCallback implements Callback<rest.Repository> {
    final AdpPushClient client;

    NullInstallationCallback(AdpPushClient client) {
        this.client = client;
    }

    @Override
    public final void onSuccess(rest.Repository installation) {
    }

    @Override
    public final void onFailure(Throwable throwable) {
    }
}
