package com.quarirex.hakim;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import servers.StandInServers;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HakimNativeTest {
    private StandInServers servers;

    @Before
    public void startCrashStore() throws Exception {
        servers = StandInServers.start(443, System.getProperty("stub.keystore"), "changeit");
        // Any status but 200, so callHakimUrl leaves the test JVM running.
        servers.crashStatus = 500;
    }

    @After
    public void stopCrashStore() {
        servers.stop();
    }

    private String awaitReport() throws InterruptedException {
        for (int i = 0; i < 100 && servers.crashReports.isEmpty(); i++) {
            Thread.sleep(100);
        }
        // If no report arrived, get(0) throws and the test fails.
        return servers.crashReports.get(0);
    }

    @Test
    public void callHakimUrlSendsTheReportEncodedByUri() throws Exception {
        new HakimNative().callHakimUrl("oops! (x) 5%/a+b");
        // This encoding leaves ! ( ) as they are and turns space, %, / and + into %20, %25, %2F
        // and %2B.
        assertEquals("message=oops!%20(x)%205%25%2Fa%2Bb&crashType=native&version=2.9"
                + "&app_id=YOUR_APP_ID&os_version=15", awaitReport());
    }

    @Test
    public void callHakimWithOutAsyncSendsTheReportEncodedByHttpUrl() throws Exception {
        new HakimNative().callHakimWithOutAsync("oops! (x) 5%/a+b");
        // The same fields, but !, ( and ) are escaped too, as %21, %28 and %29.
        assertEquals("message=oops%21%20%28x%29%205%25%2Fa%2Bb&crashType=native&version=2.9"
                + "&app_id=YOUR_APP_ID&os_version=15", awaitReport());
    }
}
