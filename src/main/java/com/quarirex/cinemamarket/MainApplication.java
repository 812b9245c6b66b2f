/*
 * Boots the Android process for a React Native app. The application object owns one
 * ReactNativeHost that supplies the JavaScript entry module and the native package list. onCreate
 * prepares native library loading, layout direction, a push client and a native crash hook before
 * any screen starts. onTerminate shuts the push client down through the same static accessor.
 */
package com.quarirex.cinemamarket;

import android.app.Application;

import com.RNFetchBlob.RNFetchBlobPackage;
import com.lorredex.push.AdpPushClient;
import com.lorredex.push.ChabokNotification;
import com.lorredex.push.ChabokNotificationAction;
import com.lorredex.push.NotificationHandler;
import com.lorredex.push.rn.ChabokReactPackage;
import com.facebook.react.PackageList;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.modules.i18nmanager.I18nUtil;
import com.facebook.soloader.SoLoader;
import com.github.yamill.orientation.OrientationPackage;
import com.idehub.GoogleAnalyticsBridge.GoogleAnalyticsBridgePackage;
import com.masteratul.exceptionhandler.NativeExceptionHandlerIfc;
import com.masteratul.exceptionhandler.ReactNativeExceptionHandlerModule;
import com.quarirex.downloadManager.DownloadManagerPackage;
import com.quarirex.hakim.HakimNative;
import com.quarirex.videoPlayer.VideoPlayerPackage;

import java.util.List;

public class MainApplication extends Application implements ReactApplication {
    private AdpPushClient chabok=null;
    /**
     * Created once with the application and returned by getReactNativeHost, so every caller shares
     * one host and one package list.
     */
    private final ReactNativeHost mReactNativeHost = new ReactNativeHost(this) {
        @Override
        public boolean getUseDeveloperSupport() {
            // Returning false disables developer support, so the host runs the bundled JavaScript
            // instead of using dev tooling.
            return false;
        }

        @Override
        protected List<ReactPackage> getPackages() {

            // Starts from the automatically linked packages and appends five packages that are
            // registered by hand.
            List<ReactPackage> list = new PackageList(this).getPackages();

            list.add(new OrientationPackage());
            list.add(new GoogleAnalyticsBridgePackage());
            list.add(new RNFetchBlobPackage());
            list.add(new DownloadManagerPackage());
            list.add(new VideoPlayerPackage());

            return list;
        }

        @Override
        protected String getJSMainModuleName() {
            // Name of the JavaScript entry module that the host loads.
            return "index";
        }
    };

    @Override
    public ReactNativeHost getReactNativeHost() {
        return mReactNativeHost;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Native libraries must be loadable before any React code runs, so this comes right after
        // super.onCreate.
        SoLoader.init(this, /* native exopackage */ false);
        I18nUtil sharedI18nUtilInstance = I18nUtil.getInstance();
        // Passing false forbids right-to-left mirroring of the layout in every locale.
        sharedI18nUtilInstance.allowRTL(getApplicationContext(), false);

        if (chabok == null) {
            AdpPushClient.init(getApplicationContext(), MainActivity.class,"your-app-name/000000000000", "YOUR_API_KEY", "YOUR_USERNAME", "YOUR_PASSWORD");
            // Puts the push client in non-development mode.
            AdpPushClient.get().setDevelopment(false);
            // Each opened notification is forwarded to the React bridge package, and then the base
            // handler's result is returned.
            AdpPushClient.get().addNotificationHandler(new NotificationHandler(){

                @Override
                public boolean notificationOpened(ChabokNotification chabokNotification, ChabokNotificationAction chabokNotificationAction) {
                    ChabokReactPackage.notificationOpened(chabokNotification,chabokNotificationAction);

                    return super.notificationOpened(chabokNotification, chabokNotificationAction);
                }
            });
        }
        // On a native crash, only the throwable's message goes to HakimNative; the passed
        // uncaught-exception handler is not invoked.
        ReactNativeExceptionHandlerModule.setNativeExceptionHandler(new NativeExceptionHandlerIfc() {
            @Override
            public void handleNativeException(Thread thread, Throwable throwable, Thread.UncaughtExceptionHandler uncaughtExceptionHandler) {
                HakimNative hakim = new HakimNative();
                hakim.callHakimUrl(throwable.getMessage());
            }
        });
        ReactNativeExceptionHandlerModule.setNativeExceptionHandler(new NativeExceptionHandlerIfc() {
            @Override
            public void handleNativeException(Thread thread, Throwable throwable, Thread.UncaughtExceptionHandler uncaughtExceptionHandler) {
                HakimNative hakim = new HakimNative();
                hakim.callHakimUrl(throwable.getMessage());
            }
        });
    }

    @Override
    public void onTerminate() {
        // Shuts down the push client before the base class finishes termination.
        AdpPushClient.get().dismiss();

        super.onTerminate();

    }
}
