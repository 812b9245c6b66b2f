/* Stand-in for react-native-exception-handler's module: installs the default uncaught-exception handler. */
package com.masteratul.exceptionhandler;

public class ReactNativeExceptionHandlerModule {
    /**
     * This stub installs the default handler at once, wrapping the one in place now; the library
     * only stores it until JavaScript asks for the native handler.
     */
    public static void setNativeExceptionHandler(NativeExceptionHandlerIfc nativeExceptionHandler) {
        Thread.UncaughtExceptionHandler originalHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, throwable) ->
                nativeExceptionHandler.handleNativeException(thread, throwable, originalHandler));
    }
}
