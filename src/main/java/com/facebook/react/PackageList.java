package com.facebook.react;

import com.lorredex.push.rn.ChabokReactPackage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The app's autolinked React Native packages: those that come with the project's own code.
 */
public class PackageList {
    public PackageList(ReactNativeHost reactNativeHost) {
    }

    public List<ReactPackage> getPackages() {
        return new ArrayList<>(Arrays.<ReactPackage>asList(new ChabokReactPackage()));
    }
}
