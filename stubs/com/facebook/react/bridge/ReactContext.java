/* Stand-in for React Native (the host framework; its native core and JS engine cannot run on the JVM). */
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

import java.lang.reflect.Proxy;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ReactContext extends ContextWrapper {
    private final Map<Class<?>, JavaScriptModule> jsModules = new ConcurrentHashMap<>();
    private Activity currentActivity;

    public ReactContext(Context base) {
        super(base);
    }

    /** The JS side installs its listener for a module here. */
    public <T extends JavaScriptModule> void setJSModule(Class<T> type, T listener) {
        jsModules.put(type, listener);
    }

    /** The installed listener, or one that drops every call when the JS side installed none. */
    public <T extends JavaScriptModule> T getJSModule(Class<T> type) {
        JavaScriptModule module = jsModules.get(type);
        if (module == null) {
            module = (JavaScriptModule) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type},
                    (proxy, method, args) -> null);
        }
        return type.cast(module);
    }

    public void onHostResume(Activity activity) {
        currentActivity = activity;
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }
}
