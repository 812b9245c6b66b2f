/* Stand-in for React Native (the host framework; its native core and JS engine cannot run on the JVM). */
package com.facebook.react;

import android.app.Activity;
import android.os.Bundle;

/**
 * The activity that shows the JS app registered under the main component name: it starts the
 * application's React instance and makes itself the context's current activity.
 */
public abstract class ReactActivity extends Activity {
    protected String getMainComponentName() {
        return null;
    }

    private ReactInstanceManager getReactInstanceManager() {
        return ((ReactApplication) getApplication()).getReactNativeHost().getReactInstanceManager();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getReactInstanceManager().getCurrentReactContext() == null) {
            getReactInstanceManager().createReactContextInBackground();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        getReactInstanceManager().getCurrentReactContext().onHostResume(this);
    }
}
