/*
 * Dialog click handler that, whichever button was pressed, calls the client's huaweiProtectedApps
 * method.
 */
package com.lorredex.push;

import android.content.DialogInterface;

class ProtectedAppsDialogListener implements DialogInterface.OnClickListener {

    final AdpPushClient client;

    ProtectedAppsDialogListener(AdpPushClient client) {
        this.client = client;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        client.huaweiProtectedApps();
    }
}
