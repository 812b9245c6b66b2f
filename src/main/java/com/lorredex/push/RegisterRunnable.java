package com.lorredex.push;

/**
 * Runnable wrapper that calls doRegister on the client, so registration can be handed to anything
 * that runs Runnables.
 */
final class RegisterRunnable implements Runnable {
    final AdpPushClient client;

    RegisterRunnable(AdpPushClient adpPushClient) {
        this.client = adpPushClient;
    }

    @Override
    public final void run() {
        this.client.doRegister();
    }
}
