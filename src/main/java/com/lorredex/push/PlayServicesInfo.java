/*
 * Looks up the ads-identifier client by name, calls its static getAdvertisingIdInfo, and reads the
 * id and limit-tracking flag from the result through AdIdFallback.invokeMethod; any failure
 * returns null instead of throwing.
 */
package com.lorredex.push;

import android.content.Context;

/**
 * The advertising id as Google Play services give it, found by reflection; there is none (null)
 * where their ads-identifier client is not present.
 */
final class PlayServicesInfo {
    private static final String CLIENT = "com.google.android.gms.ads.identifier.AdvertisingIdClient";

    private final String gpsAdid;
    private final Boolean trackingEnabled;

    private PlayServicesInfo(String gpsAdid, Boolean trackingEnabled) {
        this.gpsAdid = gpsAdid;
        this.trackingEnabled = trackingEnabled;
    }

    static PlayServicesInfo getGooglePlayServicesInfo(Context context) {
        try {
            // The invoke target is null because the method is static; a missing class or method
            // throws and lands in the catch.
            Object info = Class.forName(CLIENT).getMethod("getAdvertisingIdInfo", Context.class).invoke(null, context);
            if (info == null) {
                return null;
            }
            String id = (String) AdIdFallback.invokeMethod(info, "getId");
            Boolean limited = (Boolean) AdIdFallback.invokeMethod(info, "isLimitAdTrackingEnabled");
            // Tracking enabled is the inverse of limit-ad-tracking, so limited true gives false;
            // an unknown flag stays null.
            return new PlayServicesInfo(id, limited == null ? null : !limited);
        } catch (Throwable t) {
            return null;
        }
    }

    String getGpsAdid() {
        return gpsAdid;
    }

    Boolean isTrackingEnabled() {
        return trackingEnabled;
    }
}
