/* Stand-in for React Native (the host framework; its native core and JS engine cannot run on the JVM). */
package com.facebook.react.modules.i18nmanager;

import android.content.Context;

/** Keeps React Native's right-to-left layout setting in the app's shared preferences. */
public class I18nUtil {
    private static final I18nUtil INSTANCE = new I18nUtil();

    public static I18nUtil getInstance() {
        return INSTANCE;
    }

    public void allowRTL(Context context, boolean allowRTL) {
        context.getSharedPreferences("com.facebook.react.modules.i18nmanager.I18nUtil", Context.MODE_PRIVATE)
                .edit().putBoolean("RCTI18nUtil_allowRTL", allowRTL).apply();
    }
}
