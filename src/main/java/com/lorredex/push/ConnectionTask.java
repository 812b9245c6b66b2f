package com.lorredex.push;

import java.util.TimerTask;

/**
 * Timer job that retries the install-referrer connection each time it fires.
 */
final class ConnectionTask extends TimerTask {
    final InstallReferrerConnector connection;

    ConnectionTask(InstallReferrerConnector connection) {
        this.connection = connection;
    }

    @Override
    public void run() {
        connection.startConnection();
    }
}
