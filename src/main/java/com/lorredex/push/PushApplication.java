/*
 * Empty Application subclass that only defines a log tag constant.
 */
package com.lorredex.push;

import android.app.Application;

public class PushApplication extends Application {
    public static final String TAG = "com.lorredex.push.PushApplication";
}
