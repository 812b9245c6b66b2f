/*
 * Turns app visibility changes into client actions and bus events. On each foreground it runs the
 * first-launch work once, clears the badge if auto-reset is on, and sends START to PushService. On
 * background it starts the background timer unless the client is sticky.
 */
package com.lorredex.push;

final class AppLifecycleListener implements AppListener {

    final AdpPushClient client;

    AppLifecycleListener(AdpPushClient client) {
        this.client = client;
    }

    @Override
    public final void onBecameForeground(Class activity) {

        // isFreshStart is cleared at the end of this block, so launch stats, the LAUNCH and
        // INSTALL events and registration run once per fresh start. INSTALL always follows LAUNCH.
        if (client.isFreshStart) {
            client.updateLaunchStats();
            client.eventBus.post(AppState.LAUNCH);
            if (client.isNewInstall) {
                client.eventBus.post(AppState.INSTALL);
            }
            // Do the Job for the first time
            client.doRegister();
            client.isFreshStart = false;

        }

        if (client.isAutoResetBadge()) {
            client.resetBadge();
        }

        PushService.performAction(client.getApplicationContext(), "START");
        // A non-sticky client lets the timer started in onBecameBackground run, and each return to
        // the foreground resets it here.
        if (!client.shouldBeSticky()) {
            client.resetBackgroundTimer();
        }
        client.eventBus.post(AppState.FOREGROUND);
    }

    @Override
    public final void onBecameBackground() {
        if (!client.shouldBeSticky()) {
            client.startBackgroundTimer();
        }
        client.eventBus.post(AppState.BACKGROUND);
    }

}
