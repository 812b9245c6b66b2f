/*
 * Puts the event's device token on the installation and saves it through the client on a
 * background thread.
 */
package com.lorredex.push;

import android.os.AsyncTask;

/**
 * Saves the installation with the device token of the event, off the main thread.
 */
final class InstallationUpdateTask extends AsyncTask<Void, Void, Boolean> {
    final AdpPushClient client;
    final rest.Repository installation;
    final InstallationEvent event;

    InstallationUpdateTask(AdpPushClient client, rest.Repository installation, InstallationEvent event) {
        this.client = client;
        this.installation = installation;
        this.event = event;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        installation.setDeviceToken(event.getDeviceToken());
        // The token is set before the save so the saved installation carries it; true is returned
        // whatever the save does.
        client.saveInstallation(installation, client.restartServiceState);
        return true;
    }
}
