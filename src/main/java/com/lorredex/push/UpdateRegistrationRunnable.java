/*
 * Runs a registration update only when the client has never registered and is in the foreground;
 * if either check fails it clears the client's registering flag and returns.
 */
package com.lorredex.push;

final class UpdateRegistrationRunnable implements Runnable {

    final AdpPushClient client;
    final boolean force;

    UpdateRegistrationRunnable(AdpPushClient client, boolean force) {
        this.client = client;
        this.force = force;
    }

    @Override
    public void run() {
        if (client.registeredOnce) {
            client.registering = false;
            return;
        }
        if (!client.foreground.isForeground()) {
            client.registering = false;
            return;
        }

        new StringBuilder("Registering to Chabok, foreground:").append(client.isForeground());
        // On this path the registering flag is not cleared here; force is passed through
        // unchanged.
        client.updateRegistration(force);
    }
}
