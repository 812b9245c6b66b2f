/* Stand-in for React Native (the host framework; its native core and JS engine cannot run on the JVM). */
package com.facebook.react.bridge;

/** A module of the JS side; its calls reach whatever listener the JS side installed. */
public interface JavaScriptModule {
}
