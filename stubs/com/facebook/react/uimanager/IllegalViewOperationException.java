/* Stand-in for React Native (the host framework; its native core and JS engine cannot run on the JVM). */
package com.facebook.react.uimanager;

public class IllegalViewOperationException extends RuntimeException {
}
