package com.lorredex.push;

import java.util.TimerTask;

/**
 * Timer job that makes the first install-referrer connection attempt.
 */
final class InitialReferrerConnectionTask extends TimerTask {
    final InstallReferrerConnector connector;

    InitialReferrerConnectionTask(InstallReferrerConnector connector) {
        this.connector = connector;
    }

    @Override
    public void run() {
        connector.startConnection();
    }
}
