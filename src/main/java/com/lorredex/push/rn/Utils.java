/*
 * Emits a named event with its payload to JavaScript through the device event emitter; with a null
 * context it only logs a debug line and drops the event.
 */
package com.lorredex.push.rn;

import android.util.Log;

import com.facebook.react.bridge.ReactContext;
import com.facebook.react.modules.core.DeviceEventManagerModule;

public class Utils {
    private final static String TAG = "Utils";

    public static void sendEvent(ReactContext reactContext, String eventName, Object params) {
        if (reactContext != null) {
            reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(eventName, params);
        } else {
            Log.d(TAG, "Missing context - cannot send event!");
        }
    }
}
