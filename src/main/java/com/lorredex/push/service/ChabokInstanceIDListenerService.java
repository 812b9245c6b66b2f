/*
 * On instance ID token refresh, starts RegistrationIntentService to fetch a new token and
 * resubscribe topics.
 */
package com.lorredex.push.service;

import android.content.Intent;

import com.google.android.gms.iid.InstanceIDListenerService;

public class ChabokInstanceIDListenerService extends InstanceIDListenerService {

    @Override
    public void onTokenRefresh() {
        Intent intent = new Intent(this, RegistrationIntentService.class);
        startService(intent);
    }
}
