/*
 * Lets a React Native host add the download manager: each call to createNativeModules builds a new
 * DownloadManagerModule around the context it is given, and no view managers are contributed.
 */
package com.quarirex.downloadManager;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Registers the DownloadManager native module with React Native; it has no view managers.
 */
public class DownloadManagerPackage implements ReactPackage {
    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // A new list each call, holding a module bound to this call's context.
        List<NativeModule> list = new ArrayList<>();
        list.add(new DownloadManagerModule(reactContext));
        return list;
    }
}
