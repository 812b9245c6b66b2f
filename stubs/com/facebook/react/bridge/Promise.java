/* Stand-in for React Native (the host framework; its native core and JS engine cannot run on the JVM). */
package com.facebook.react.bridge;

/** Handed in by the JS side with a method call; the native side settles it once. */
public interface Promise {
    void resolve(Object value);

    void reject(String code, String message);
}
