/*
 * Holds, for the handling of one notification, the intent that carried it, the client, whether it
 * may be shown and whether it was canceled. All four values are set in the constructor and are
 * only read afterwards, since there are no setters.
 */
package com.lorredex.push;

import android.content.Intent;

public final class NotificationContext {

    private Intent intent;
    private AdpPushClient client;
    private boolean canNotify;
    private boolean canceled;

    public NotificationContext(AdpPushClient client, Intent intent, boolean canNotify, boolean canceled) {
        this.intent = intent;
        this.client = client;
        this.canNotify = canNotify;
        this.canceled = canceled;
    }

    public final Intent getIntent() {
        return intent;
    }

    public final AdpPushClient getClient() {
        return client;
    }

    public final boolean isCanNofity() {
        return canNotify;
    }

    public final boolean isCanceled() {
        return canceled;
    }

}
