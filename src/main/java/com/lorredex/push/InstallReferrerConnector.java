/*
 * Reads the install referrer through the Play Install Referrer library and hands the referrer
 * string, click time and install-begin time to a ReferrerListener. The constructor schedules an
 * InitialReferrerConnectionTask on the Timer with no delay. The library reports back through
 * onInstallReferrerSetupFinished, whose response code chooses between reading, retrying and
 * closing. Retries schedule a StartConnectionTask on the same Timer, which calls startConnection
 * again. Once referrerRead is set, both startConnection and retryConnection close the client
 * instead of connecting.
 */
package com.lorredex.push;

import android.content.Context;
import android.os.RemoteException;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;

import java.util.Timer;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Reads the Play install referrer once, retrying at most twice, 3000 ms apart. referrerRead stays
 * true after a successful read.
 */
final class InstallReferrerConnector implements InstallReferrerStateListener {
    private final AtomicBoolean referrerRead;
    private final Context context;
    private final ReferrerListener referrerListener;
    private InstallReferrerClient referrerClient;
    /**
     * One Timer per connector carries the initial task and every retry.
     */
    private Timer timer = new Timer();
    /**
     * Counts scheduled retries, which retryConnection caps at two.
     */
    private int retryCount;


    public InstallReferrerConnector(Context context, ReferrerListener referrerListener) {
        this.context = context;
        this.referrerListener = referrerListener;
        this.referrerRead = new AtomicBoolean(false);
        this.retryCount = 0;
        this.timer.schedule(new InitialReferrerConnectionTask(this), 0);
    }

    public final void startConnection() {
        // With an existing client, startConnection is invoked again by reflection through
        // AdIdFallback.invokeMethod. Only when that throws does the code go on to close the client
        // and possibly build a new one.
        if (this.referrerClient != null) {
            try {
                AdIdFallback.invokeMethod(this.referrerClient, "startConnection");
                return;
            } catch (Exception e) {
                new StringBuilder("Call to Play startConnection error: ").append(e.getMessage());
            }
        }
        closeClient();
        // Once a referrer has been read, no new client is built.
        if (this.referrerRead.get()) {
            return;
        }
        if (this.context == null) {
            return;
        }
        // The new client reports back to this object through the InstallReferrerStateListener
        // methods below.
        this.referrerClient = InstallReferrerClient.newBuilder(this.context).build();
        this.referrerClient.startConnection(this);
    }

    private void closeClient() {
        if (this.referrerClient == null) {
            return;
        }
        try {
            AdIdFallback.invokeMethod(this.referrerClient, "endConnection");
        } catch (Exception e) {
            new StringBuilder("closeReferrerClient error ").append(e.getMessage()).append("thrown by ")
                    .append(e.getClass().getCanonicalName());
        }
        this.referrerClient = null;
    }

    @Override
    public final void onInstallReferrerSetupFinished(int responseCode) {
        boolean retry;

        // SERVICE_DISCONNECTED, SERVICE_UNAVAILABLE and DEVELOPER_ERROR retry.
        // FEATURE_NOT_SUPPORTED and unknown codes close. OK reads the details and closes, or
        // retries if the read throws RemoteException.
        switch (responseCode) {
            case InstallReferrerClient.InstallReferrerResponse.SERVICE_DISCONNECTED:
                retry = true;
                break;
            case InstallReferrerClient.InstallReferrerResponse.OK:
                try {
                    ReferrerDetails referrerDetails = this.referrerClient.getInstallReferrer();
                    String referrerString = referrerDetails.getInstallReferrer();
                    long referrerClickTime = referrerDetails.getReferrerClickTimestampSeconds();
                    long appInstallTime = referrerDetails.getInstallBeginTimestampSeconds();
                    this.referrerListener.onInstallReferrerRead(referrerString, referrerClickTime, appInstallTime);
                    // The flag is set only after the listener returns. Later startConnection and
                    // retryConnection calls then close instead of connecting again.
                    this.referrerRead.set(true);
                    retry = false;
                    break;
                } catch (RemoteException e) {
                    retry = true;
                    new StringBuilder("Couldn't get install referrer from client (").append(e.getMessage())
                            .append("). Retrying...");
                    break;
                }
            case InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE:
                retry = true;
                break;
            case InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
                retry = false;
                break;
            case InstallReferrerClient.InstallReferrerResponse.DEVELOPER_ERROR:
                retry = true;
                break;
            default:
                retry = false;
                new StringBuilder("Unexpected response code of install referrer response: ").append(responseCode)
                        .append(". Closing connection");
                break;
        }

        if (retry) {
            retryConnection();
        } else {
            closeClient();
        }
    }

    @Override
    public final void onInstallReferrerServiceDisconnected() {
        retryConnection();
    }

    private void retryConnection() {
        if (this.referrerRead.get()) {
            closeClient();
            return;
        }
        // Example: retryCount 0 becomes 1 and a retry is scheduled, and 1 becomes 2 with another
        // retry. At 2, 2 + 1 > 2, so the client is closed and retries stop.
        if (this.retryCount + 1 > 2) {
            closeClient();
            return;
        }
        this.retryCount++;
        new StringBuilder("Retry number ").append(this.retryCount).append(" to connect to install referrer API");
        // Each retry waits 3000 ms on the shared Timer before startConnection runs.
        this.timer.schedule(new StartConnectionTask(this), 3000);
    }
}
