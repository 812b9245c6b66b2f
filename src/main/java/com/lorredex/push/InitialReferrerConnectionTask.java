package com.lorredex.push;

import java.util.TimerTask;

/**
 * Timer job that retries the install-referrer connection each time it fires.
 */
final class InitialReferrerConnectionTask extends TimerTask {
    final InstallReferrerConnector connection;

    InitialReferrerConnectionTask(InstallReferrerConnector connection) {
        this.connection = connection;
    }

    @Override
    public void run() {
        connection.startConnection();
    }
}
