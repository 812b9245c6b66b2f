package com.lorredex.push;

import android.content.Context;

import java.lang.reflect.Method;
import java.util.concurrent.Future;

/**
 * Reads the advertising id through the stand-alone ads-identifier library, found by reflection;
 * answers null where that library is not present.
 */
final class AdIdFallback {
    private static final String CLIENT = "androidx.ads.identifier.AdvertisingIdClient";

    private AdIdFallback() {
    }

    /** Calls the named public no-argument method of the target. */
    static Object invokeMethod(Object target, String methodName) throws Exception {
        Method method = target.getClass().getMethod(methodName);
        return method.invoke(target);
    }

    private static Object getInfo(Context context) {
        try {
            Object info = Class.forName(CLIENT).getMethod("getAdvertisingIdInfo", Context.class).invoke(null, context);
            return info instanceof Future ? ((Future<?>) info).get() : info;
        } catch (Throwable t) {
            return null;
        }
    }

    static String getAdvertisingId(Context context) {
        Object info = getInfo(context);
        try {
            return info == null ? null : (String) invokeMethod(info, "getId");
        } catch (Exception e) {
            return null;
        }
    }

    static Boolean isTrackingEnabled(Context context) {
        Object info = getInfo(context);
        try {
            return info == null ? null : !(Boolean) invokeMethod(info, "isLimitAdTrackingEnabled");
        } catch (Exception e) {
            return null;
        }
    }
}
