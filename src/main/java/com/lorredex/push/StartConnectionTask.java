package com.lorredex.push;

import java.util.TimerTask;

/**
 * TimerTask scheduled by InstallReferrerConnector.retryConnection. When the Timer fires, it calls
 * startConnection on that connector.
 */
final class StartConnectionTask extends TimerTask {
    final InstallReferrerConnector connector;

    StartConnectionTask(InstallReferrerConnector connector) {
        super();
        this.connector = connector;
    }

    @Override
    public final void run() {
        connector.startConnection();
    }
}
