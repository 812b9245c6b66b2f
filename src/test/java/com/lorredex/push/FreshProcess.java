package com.lorredex.push;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.provider.Settings;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/** What the push tests share: a device as a fresh process sees it, and the client on this machine. */
final class FreshProcess {
    /** No client, connection or foreground state left by an earlier test; a device id to encrypt with. */
    static void reset(Application app) throws Exception {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
        resetStatic(AdpPushClient.class, "pushClientInstance");
        resetStatic(ForegroundManager.class, "instance");
        ADPPushService.instance = null;
        ADPPushService.client = null;
    }

    static void resetStatic(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    /** A device with Google Play services. */
    static void installPlayServices(Application app) {
        PackageInfo services = new PackageInfo();
        services.packageName = "com.google.android.gms";
        shadowOf(app.getPackageManager()).installPackage(services);
    }

    /** The client's own settings for the stand-ins here: host localhost, not secure. */
    static void pointAtThisMachine(AdpPushClient client) throws Exception {
        PushConstants.serverHost = "localhost";
        client.setDevelopment(false);
        Method secure = AdpPushClient.class.getDeclaredMethod("setSecure", boolean.class);
        secure.setAccessible(true);
        secure.invoke(client, false);
    }
}
