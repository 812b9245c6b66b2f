/*
 * Runs an installation save off the main thread by passing the stored params, a
 * SaveInstallationCallback and the client's beforeSend hook to the repository's save. The task
 * always returns true. Success or failure is reported only through the callback, and onPostExecute
 * does nothing.
 */
package com.lorredex.push;

import android.os.AsyncTask;

import java.util.HashMap;

final class SaveInstallationTask extends AsyncTask<Void,Void,Boolean> {

    final AdpPushClient client;
    final rest.Repository installation;
    final HashMap params;
    final boolean restart;

    SaveInstallationTask(AdpPushClient client, rest.Repository installation, HashMap params, boolean restart) {
        this.client = client;
        this.installation = installation;
        this.params = params;
        this.restart = restart;
    }

    @Override
    protected final Boolean doInBackground(final Void... params) {
        installation.save(this.params, new SaveInstallationCallback(this), client.beforeSend());

        return true;
    }

    @Override
    protected final void onPostExecute(final Boolean result) {
    }
}
