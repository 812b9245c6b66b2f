/* Stand-in for Google Play services (a device service with servers behind it; not served). */
package com.google.android.gms.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** The host calls onTokenRefresh when the tokens have to be fetched again. */
public class InstanceIDListenerService extends Service {
    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
