package com.lorredex.push.rn;

import android.os.Bundle;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.ViewManager;
import com.lorredex.push.ChabokNotification;
import com.lorredex.push.ChabokNotificationAction;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;
import java.util.List;

/**
 * The push library's React Native package: it keeps the context the host creates it with, and
 * hands opened notifications to the JS side as NOTIFICATION_OPENED events.
 */
public class ChabokReactPackage implements ReactPackage {
    private static ReactContext reactContext;

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext context) {
        reactContext = context;
        return Collections.emptyList();
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext context) {
        return Collections.emptyList();
    }

    /** Sends the notification (id, title, text, data as JSON) and the action (type, id, url) to JS. */
    public static void notificationOpened(ChabokNotification notification, ChabokNotificationAction action) {
        WritableMap event = Arguments.createMap();
        event.putString("id", notification.getId());
        event.putString("title", notification.getTitle());
        event.putString("text", notification.getText());
        event.putString("data", String.valueOf(notification.getMessage() != null
                ? notification.getMessage().getData() : extrasToJson(notification.getExtras())));
        if (action != null) {
            event.putString("actionType", action.type == null ? null : action.type.name());
            event.putString("actionId", action.actionID);
            event.putString("actionUrl", action.actionUrl);
        }
        Utils.sendEvent(reactContext, Constants.NOTIFICATION_OPENED, event);
    }

    /** A GCM notification's data is its payload's extras. */
    private static JSONObject extrasToJson(Bundle extras) {
        JSONObject data = new JSONObject();
        try {
            for (String key : extras == null ? Collections.<String>emptySet() : extras.keySet()) {
                data.put(key, String.valueOf(extras.get(key)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;
    }
}
