/*
 * Stores the install referrer and its click and install-begin timestamps, each encrypted by the
 * client, in the client's shared preferences.
 */
package com.lorredex.push;

/**
 * Keeps the Play install referrer, encrypted, where the client reads it for the installation.
 */
final class InstallReferrerCallback implements ReferrerListener {
    final AdpPushClient client;

    InstallReferrerCallback(AdpPushClient client) {
        this.client = client;
    }

    @Override
    public void onInstallReferrerRead(String referrer, long clickTs, long installBeginTs) {
        // A null referrer writes nothing and leaves any earlier values in place.
        if (referrer == null) {
            return;
        }
        // All three values go through one editor so they are applied together; timestamps are
        // stored as decimal strings.
        client.getSharedPreferences().edit()
                .putString("CHK_INSTALL_REFERRER", client.encrypt(referrer))
                .putString("CHK_INSTALL_REF_CLICK_TS", client.encrypt(Long.toString(clickTs)))
                .putString("CHK_INSTALL_REF_BEGIN_TS", client.encrypt(Long.toString(installBeginTs)))
                .apply();
    }
}
