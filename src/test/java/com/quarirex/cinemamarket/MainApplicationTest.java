package com.quarirex.cinemamarket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.uimanager.ViewManager;
import com.lorredex.push.AdpPushClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import eventbus.EventBus;
import servers.StandInServers;

/** Starts the app under Robolectric, as the README's start command does, and prints what it set up. */
@RunWith(RobolectricTestRunner.class)
public class MainApplicationTest {
    /** The push client is one per process: a new one for this application, as a fresh process has. */
    @Before
    public void startApplicationInAFreshProcess() throws Exception {
        // The field is static, so the first null passed to set is the ignored receiver and the
        // second clears the instance before onCreate runs.
        Field instance = AdpPushClient.class.getDeclaredField("pushClientInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        RuntimeEnvironment.getApplication().onCreate();
    }

    @After
    public void removeCrashHandler() {
        // The default handler is global to the JVM, so resetting it keeps one installed during
        // startup from outliving this test.
        Thread.setDefaultUncaughtExceptionHandler(null);
    }

    @Test
    public void starts() {
        // setup() drives the activity through create, start, resume and visible, as a real launch
        // would.
        Robolectric.buildActivity(MainActivity.class).setup();
        MainApplication application = (MainApplication) RuntimeEnvironment.getApplication();
        ReactInstanceManager host = application.getReactNativeHost().getReactInstanceManager();

        List<String> packages = new ArrayList<>();
        for (ReactPackage reactPackage : host.getPackages()) {
            packages.add(reactPackage.getClass().getSimpleName());
        }
        List<String> modules = new ArrayList<>();
        for (NativeModule module : host.getNativeModules()) {
            modules.add(module.getName());
        }
        List<String> viewManagers = new ArrayList<>();
        for (ViewManager viewManager : host.getViewManagers()) {
            viewManagers.add(viewManager.getName());
        }
        AdpPushClient pushClient = AdpPushClient.get();
        System.out.println("React Native packages: " + packages);
        System.out.println("native modules: " + modules + ", view managers: " + viewManagers);
        System.out.println("JS main module: " + host.getJSMainModulePath());
        System.out.println("push client initialised for app " + pushClient.getAppId());

        // Comparing the lists' toString output checks both which packages are registered and their
        // order.
        assertEquals("[ChabokReactPackage, OrientationPackage, GoogleAnalyticsBridgePackage, RNFetchBlobPackage,"
                + " DownloadManagerPackage, VideoPlayerPackage]", packages.toString());
        assertEquals("[DownloadManager]", modules.toString());
        assertEquals("[VideoPlayer]", viewManagers.toString());
        assertEquals("index", host.getJSMainModulePath());
        // The push client is registered on the default event bus while the app runs and is
        // unregistered once onTerminate is called.
        assertTrue(EventBus.getDefault().isRegistered(pushClient));
        application.onTerminate();
        assertFalse(EventBus.getDefault().isRegistered(pushClient));
    }

    @Test
    public void uncaughtExceptionReachesTheCrashStore() throws Exception {
        StandInServers servers = StandInServers.start(443, System.getProperty("stub.keystore"), "changeit");
        servers.crashStatus = 500;
        try {
            Thread thread = new Thread(() -> {
                throw new IllegalStateException("player crashed");
            });
            // The exception is uncaught, so it goes to the default handler, which runs on this
            // thread before it ends; join therefore returns only after the handler has started the
            // report.
            thread.start();
            thread.join();
            // The report arrives asynchronously: up to 100 polls of 100 ms, about 10 seconds, and
            // if none came, get(0) throws and fails the test.
            for (int i = 0; i < 100 && servers.crashReports.isEmpty(); i++) {
                Thread.sleep(100);
            }
            // Only the prefix is checked: the message is percent-encoded with spaces as %20 and
            // tagged crashType=native.
            assertTrue(servers.crashReports.get(0).startsWith("message=player%20crashed&crashType=native"));
        } finally {
            servers.stop();
        }
    }
}
