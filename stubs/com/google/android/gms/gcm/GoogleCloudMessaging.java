/* Stand-in for Google Play services (a device service with servers behind it; not served). */
package com.google.android.gms.gcm;

public class GoogleCloudMessaging {
    public static final String INSTANCE_ID_SCOPE = "GCM";
}
