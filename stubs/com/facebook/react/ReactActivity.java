/* Stand-in for React Native (the host framework; its native core and JS engine cannot run on the JVM). */
package com.facebook.react;

import android.app.Activity;

/** The activity that shows the JS app registered under the main component name. */
public abstract class ReactActivity extends Activity {
    protected String getMainComponentName() {
        return null;
    }
}
