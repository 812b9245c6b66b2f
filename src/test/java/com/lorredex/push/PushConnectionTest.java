package com.lorredex.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.provider.Settings;

import com.lorredex.push.service.RegistrationIntentService;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

import servers.PushApi;

/** The push client's live connection: mosquitto on 1880, the REST stand-in on 80, the test as server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PushConnectionTest {
    private final List<Object> events = new CopyOnWriteArrayList<>();
    private Application app;
    private AdpPushClient client;
    private Broker broker;
    private PushApi api;
    private ServiceController<PushService> service;
    private String installation;

    /** The listener added with addListener: every bus event, in order. */
    public void onEvent(Object event) {
        events.add(event);
    }

    /** Adds "ok <value>" or the failure to events. */
    private final Callback<Object> callback = new Callback<Object>() {
        public void onSuccess(Object value) {
            events.add("ok " + value);
        }

        public void onFailure(Throwable t) {
            events.add(t);
        }
    };

    @Before
    public void registerUser() throws Exception {
        broker = new Broker();
        api = PushApi.start(80);
        app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
        PackageInfo playServices = new PackageInfo();
        playServices.packageName = "com.google.android.gms";
        shadowOf(app.getPackageManager()).installPackage(playServices);
        Field instance = AdpPushClient.class.getDeclaredField("pushClientInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        ADPPushService.instance = null;
        ADPPushService.client = null;
        PushConstants.serverHost = "localhost";
        client = AdpPushClient.init(app, Activity.class, "myapp/1234", "key", "user", "pass");
        client.setDevelopment(false);
        Method secure = AdpPushClient.class.getDeclaredMethod("setSecure", boolean.class);
        secure.setAccessible(true);
        secure.invoke(client, false);
        client.addListener(this);
        Robolectric.buildActivity(Activity.class).setup();
        client.register("alice");
        Robolectric.buildService(RegistrationIntentService.class, started(RegistrationIntentService.class.getName()))
                .create().startCommand(0, 1);
        service = Robolectric.buildService(PushService.class).create();
    }

    @After
    public void tearDown() throws Exception {
        service.destroy();
        client.removeListener(this);
        client.dismiss();
        broker.close();
        api.stop();
    }

    /** The next service the client starts with this action or class, the others skipped. */
    private Intent started(String actionOrClass) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent = shadowOf(app).getNextStartedService();
            if (intent == null) {
                Thread.sleep(50);
            } else if (actionOrClass.equals(intent.getAction()) || actionOrClass.equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        throw new AssertionError("not started: " + actionOrClass);
    }

    private void drive(Intent intent) {
        service.withIntent(intent).startCommand(0, 1);
    }

    private void drive(String action) {
        drive(new Intent(app, PushService.class).setAction(action));
    }

    private Object await(Predicate<Object> test) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (Object event : events) {
                if (test.test(event)) {
                    return event;
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no such event in " + events);
    }

    private void await(Object event) throws InterruptedException {
        await(event::equals);
    }

    private void connect() throws InterruptedException {
        drive(started("START"));
        installation = client.getInstallationId();
        await(ConnectionStatus.CONNECTED);
    }

    /** Another client with the push client's id takes its connection over, then leaves. */
    private void takeOver() throws Exception {
        MqttClient rival = new MqttClient("tcp://localhost:1880", "myapp/alice/" + installation, new MemoryPersistence());
        rival.connect();
        await(ConnectionStatus.DISCONNECTED);
        try {
            rival.disconnect();
        } catch (MqttException kickedOutAlready) {
        }
        rival.close();
    }

    private PushMessage message(String body) throws InterruptedException {
        return (PushMessage) await(e -> e instanceof PushMessage && ((PushMessage) e).getBody().equals(body));
    }

    private List<String> bodies() {
        return events.stream().filter(e -> e instanceof PushMessage).map(e -> ((PushMessage) e).getBody())
                .collect(Collectors.toList());
    }

    private boolean keepAliveScheduled() {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        return alarms.getScheduledAlarms().stream()
                .anyMatch(a -> "KEEP_ALIVE".equals(shadowOf(a.operation).getSavedIntent().getAction()));
    }

    @Test
    public void connectsSubscribesAndReconnects() throws Exception {
        client.getSharedPreferences().edit().putStringSet("offlineCache",
                Collections.singleton("app/myapp/publish/bob/news_:_{\"body\":\"offline\"}_:_1_:_false")).commit();
        drive(started("START"));
        await(ConnectionStatus.CONNECTED);
        installation = client.getInstallationId();
        assertEquals("myapp/alice/" + installation, ((MqttClient) ADPPushService.client.mqttClient).getClientId());
        assertEquals("app/myapp/publish/bob/news {\"body\":\"offline\"}", broker.await("app/myapp/publish/"));
        broker.publish("app/myapp/user/alice/default", "{\"id\":\"m1\",\"body\":\"to default\"}");
        broker.publish("app/myapp/user/alice/" + installation, "{\"id\":\"m2\",\"body\":\"to device\"}");
        message("to device");
        assertEquals(Arrays.asList("to default", "to device"), bodies());

        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, PushService.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        client.getStatus((Callback) callback);
        await("ok CONNECTED");

        ADPPushService.getInstance(app).cancelKeepAlive();
        drive("KEEP_ALIVE");
        for (int i = 0; i < 100 && !keepAliveScheduled(); i++) {
            Thread.sleep(50);
        }
        assertEquals(true, keepAliveScheduled());

        drive("DISCONNECT");
        await(ConnectionStatus.DISCONNECTED);
        assertEquals(ConnectionStatus.DISCONNECTED, ADPPushService.getInstance(app).getStatus());
        events.clear();
        drive("RECONNECT");
        await(ConnectionStatus.CONNECTED);
        events.clear();
        drive("RESTART");
        await(ConnectionStatus.CONNECTED);

        // Another client with the same id takes the connection over; the client connects again.
        events.clear();
        takeOver();
        await(ConnectionStatus.CONNECTED);
    }

    @Test
    public void lostConnectionWaitsForTheScreen() throws Exception {
        connect();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        events.clear();
        takeOver();
        Thread.sleep(500);
        assertEquals(ConnectionStatus.DISCONNECTED, ADPPushService.getInstance(app).getStatus());
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        await(ConnectionStatus.CONNECTED);
    }

    @Test
    public void subscribesAndUnsubscribesChannels() throws Exception {
        client.subscribe("early", true, callback);
        connect();
        await("ok true");
        events.clear();
        client.subscribe("news", callback);
        client.subscribe("private/news", callback);
        await(e -> events.stream().filter("ok true"::equals).count() == 2);
        assertEquals(new HashSet<>(Arrays.asList("private/default", "news", "private/news")),
                new HashSet<>(Arrays.asList(client.getSubscriptions())));
        broker.publish("app/myapp/user/public/early", "{\"id\":\"c1\",\"body\":\"early\"}");
        broker.publish("app/myapp/user/public/news", "{\"id\":\"c2\",\"body\":\"public news\"}");
        broker.publish("app/myapp/user/alice/news", "{\"id\":\"c3\",\"body\":\"private news\"}");
        assertEquals("alice/news", message("private news").getChannel());
        assertEquals(Arrays.asList("early", "public news", "private news"), bodies());
        for (int i = 0; i < 100 && !api.installations.get(installation).toString().contains("public/news"); i++) {
            Thread.sleep(50);
        }
        assertEquals("[\"default\",\"public/news\",\"news\"]".length(),
                api.installations.get(installation).get("subscriptions").toString().length());

        events.clear();
        client.unsubscribe("news", callback);
        await("ok true");
        broker.publish("app/myapp/user/public/news", "{\"id\":\"c4\",\"body\":\"left\"}");
        broker.publish("app/myapp/user/alice/news", "{\"id\":\"c5\",\"body\":\"kept\"}");
        message("kept");
        assertEquals(Arrays.asList("kept"), bodies());
        assertEquals(new HashSet<>(Arrays.asList("private/default", "private/news")),
                new HashSet<>(Arrays.asList(client.getSubscriptions())));
    }
}
