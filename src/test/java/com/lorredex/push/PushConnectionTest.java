/*
 * Robolectric tests of the client's live connection. Broker provides mosquitto on port 1880 and an
 * MQTT client that plays the server side, and PushApi answers the REST calls on port 80. Setup
 * registers user "alice", runs the RegistrationIntentService that the client starts, and creates
 * PushService without starting it. Tests then drive PushService with intents such as START,
 * KEEP_ALIVE, DISCONNECT, RECONNECT and RESTART. Bus events and callback results are collected in
 * one list; the waiting helpers poll that list and idle the main looper on each round so that
 * posted work runs. Teardown stops the service and the client and, whatever fails, closes the
 * broker and the API.
 */
package com.lorredex.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.google.gson.Gson;
import com.lorredex.push.service.RegistrationIntentService;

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
    /**
     * Copy-on-write because other threads may add events while the test iterates; iteration then
     * sees a snapshot and never throws ConcurrentModificationException.
     */
    private final List<Object> events = new CopyOnWriteArrayList<>();
    private Application app;
    private AdpPushClient client;
    private Broker broker;
    private PushApi api;
    private ServiceController<PushService> service;
    /**
     * Set by connect; it forms the MQTT client id myapp/alice/<installation> and the device's own
     * topic.
     */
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
        // The broker and the REST server start before the client exists, so its first connection
        // attempts find them running.
        broker = new Broker();
        api = PushApi.start(80);
        app = RuntimeEnvironment.getApplication();
        // Play services are installed before init, so the client sees them on the device from the
        // start.
        FreshProcess.installPlayServices(app);
        FreshProcess.reset(app);
        client = AdpPushClient.init(app, Activity.class, "myapp/1234", "key", "user", "pass");
        // Changes settings of the new client instance, so it must follow init.
        FreshProcess.pointAtThisMachine(client);
        client.addListener(this);
        Robolectric.buildActivity(Activity.class).setup();
        client.register("alice");
        // started waits for the registration service that the client starts after register, and
        // its command is run once here, as the system would run it.
        Robolectric.buildService(RegistrationIntentService.class, started(RegistrationIntentService.class.getName()))
                .create().startCommand(0, 1);
        // Created but not started; each test starts it through drive.
        service = Robolectric.buildService(PushService.class).create();
    }

    @After
    public void tearDown() throws Exception {
        try {
            service.destroy();
            client.removeListener(this);
            client.dismiss();
        } finally {
            broker.close();
            api.stop();
        }
    }

    /** The next service the client starts with this action or class, the others skipped. */
    private Intent started(String actionOrClass) throws InterruptedException {
        // At most 200 rounds of 50 ms, about 10 s. getNextStartedService removes each intent it
        // returns, so an unmatched intent is skipped for good and the next one is checked at once,
        // without sleeping.
        for (int i = 0; i < 200; i++) {
            // Idling the main looper runs posted work, which may be what starts the service.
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
        // Delivers the intent to the already created service with flags 0 and start id 1.
        service.withIntent(intent).startCommand(0, 1);
    }

    private void drive(String action) {
        drive(new Intent(app, PushService.class).setAction(action));
    }

    private Object await(Predicate<Object> test) throws InterruptedException {
        // 100 rounds of 50 ms, about 5 s.
        for (int i = 0; i < 100; i++) {
            // Idling first lets results posted to the main looper, such as RestAdapter listeners,
            // land in events before the check.
            shadowOf(Looper.getMainLooper()).idle();
            for (Object event : events) {
                if (test.test(event)) {
                    return event;
                }
            }
            Thread.sleep(50);
        }
        // The message lists every event seen, which shows what arrived instead.
        throw new AssertionError("no such event in " + events);
    }

    private void await(Object event) throws InterruptedException {
        await(event::equals);
    }

    private void connect() throws InterruptedException {
        // The START intent is the one the client issued; once the service has run it, the
        // installation id is read for the topics used later.
        drive(started("START"));
        installation = client.getInstallationId();
        await(ConnectionStatus.CONNECTED);
    }

    /** Another client with the push client's id takes its connection over, then leaves. */
    private void takeOver() throws Exception {
        // Uses the same client id as the push client, so the broker drops the older connection.
        MqttClient rival = new MqttClient("tcp://localhost:1880", "myapp/alice/" + installation, new MemoryPersistence());
        rival.connect();
        // Waits until the push client has noticed the loss before the rival leaves.
        await(ConnectionStatus.DISCONNECTED);
        try {
            rival.disconnect();
        } catch (MqttException kickedOutAlready) {
        }
        rival.close();
    }

    private PushMessage message(String body) throws InterruptedException {
        // Matches on body text; a body that never arrives fails after the await timeout.
        return (PushMessage) await(e -> e instanceof PushMessage && ((PushMessage) e).getBody().equals(body));
    }

    private List<String> bodies() {
        // Bodies in the order their events were added.
        return events.stream().filter(e -> e instanceof PushMessage).map(e -> ((PushMessage) e).getBody())
                .collect(Collectors.toList());
    }

    /** The intent of the alarm set for this action, waiting up to 5 s for it. */
    private Intent alarm(String action) throws InterruptedException {
        // Up to 100 rounds of 50 ms; each alarm's PendingIntent gives back the intent it was
        // created with.
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        for (int i = 0; i < 100; i++) {
            for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
                Intent intent = shadowOf(alarm.operation).getSavedIntent();
                if (action.equals(intent.getAction())) {
                    return intent;
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no alarm " + action);
    }

    @Test
    public void connectsSubscribesAndReconnects() throws Exception {
        // One offline entry, with fields joined by _:_ and starting with its topic and JSON
        // payload; it must reach the broker once connected.
        client.getSharedPreferences().edit().putStringSet("offlineCache",
                Collections.singleton("app/myapp/publish/bob/news_:_{\"body\":\"offline\"}_:_1_:_false")).commit();
        connect();
        // The MQTT client id is the app name, the user and the installation id.
        assertEquals("myapp/alice/" + installation, ((MqttClient) ADPPushService.client.mqttClient).getClientId());
        // The broker records "topic payload", so this shows the cached message was published with
        // its topic and payload as stored.
        assertEquals("app/myapp/publish/bob/news {\"body\":\"offline\"}", broker.await("app/myapp/publish/"));
        broker.publish("app/myapp/user/alice/default", "{\"id\":\"m1\",\"body\":\"to default\"}");
        broker.publish("app/myapp/user/alice/" + installation, "{\"id\":\"m2\",\"body\":\"to device\"}");
        // Waiting for the second message is enough, since the next assertion expects both bodies
        // in publish order.
        message("to device");
        assertEquals(Arrays.asList("to default", "to device"), bodies());

        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, PushService.class);
        // The shadow ActivityManager now lists PushService, which is what isRunning checks.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        assertTrue(ADPPushService.isRunning(app));
        // The raw cast lets the Callback<Object> field be passed to getStatus.
        client.getStatus((Callback) callback);
        await("ok CONNECTED");

        // A keep-alive alarm is set after connecting; once it is cancelled, driving the saved
        // intent must schedule a new one.
        Intent keepAlive = alarm("KEEP_ALIVE");
        ADPPushService.getInstance(app).cancelKeepAlive();
        drive(keepAlive);
        alarm("KEEP_ALIVE");

        drive("DISCONNECT");
        await(ConnectionStatus.DISCONNECTED);
        assertEquals(ConnectionStatus.DISCONNECTED, ADPPushService.getInstance(app).getStatus());
        // Clearing first makes each await wait for a new CONNECTED rather than match an earlier
        // one.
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
        // Idling delivers the screen-off broadcast before the connection is taken over.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        events.clear();
        takeOver();
        // Half a second with the screen off, during which the client must stay disconnected.
        Thread.sleep(500);
        assertEquals(ConnectionStatus.DISCONNECTED, ADPPushService.getInstance(app).getStatus());
        // Turning the screen back on is what brings the connection back.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        await(ConnectionStatus.CONNECTED);
    }

    @Test
    public void failedConnectSchedulesAReconnect() throws Exception {
        // The START intent is taken before port 1881 is stored, a port on which nothing in these
        // tests listens, so the first connect fails.
        Intent start = started("START");
        client.getSharedPreferences().edit().putString("port", ":1881").commit();
        drive(start);
        // A failed connect must schedule a RECONNECT alarm; its saved intent is kept to drive
        // later.
        Intent reconnect = alarm("RECONNECT");
        // Waits up to 5 s for DISCONNECTED, but goes on either way.
        for (int i = 0; i < 100 && ADPPushService.getInstance(app).getStatus() != ConnectionStatus.DISCONNECTED; i++) {
            Thread.sleep(50);
        }
        // The port is set back to the broker's before the saved RECONNECT intent is driven.
        client.getSharedPreferences().edit().putString("port", ":1880").commit();
        drive(reconnect);
        await(ConnectionStatus.CONNECTED);
    }

    @Test
    public void subscribesAndUnsubscribesChannels() throws Exception {
        client.unsubscribe("news", callback);
        // Before any connection, unsubscribing fails with the message "Not Connected", while the
        // subscription to "early" is answered once the client connects.
        assertEquals("Not Connected", ((Throwable) await(Throwable.class::isInstance)).getMessage());
        client.subscribe("early", true, callback);
        connect();
        await("ok true");
        events.clear();
        client.subscribe("news", callback);
        client.subscribe("private/news", callback);
        // The predicate ignores its argument and counts "ok true" results in the whole list, so it
        // waits for both subscriptions.
        await(e -> events.stream().filter("ok true"::equals).count() == 2);
        // On the client, private channels are listed with a private/ prefix and public ones by
        // their plain name.
        assertEquals(new HashSet<>(Arrays.asList("private/default", "news", "private/news")),
                new HashSet<>(Arrays.asList(client.getSubscriptions())));
        broker.publish("app/myapp/user/public/early", "{\"id\":\"c1\",\"body\":\"early\"}");
        broker.publish("app/myapp/user/public/news", "{\"id\":\"c2\",\"body\":\"public news\"}");
        broker.publish("app/myapp/user/alice/news", "{\"id\":\"c3\",\"body\":\"private news\"}");
        // A private channel arrives under the user's name, here alice/news.
        assertEquals("alice/news", message("private news").getChannel());
        // early, subscribed before connecting, is delivered too, and all three messages arrive in
        // publish order.
        assertEquals(Arrays.asList("early", "public news", "private news"), bodies());
        // The installation record on PushApi is updated asynchronously, so this polls for up to 5
        // s until public/news appears.
        for (int i = 0; i < 100 && !api.installations.get(installation).toString().contains("public/news"); i++) {
            Thread.sleep(50);
        }
        // The server's list holds default, public/news and news for the three client
        // subscriptions.
        assertEquals(new HashSet<>(Arrays.asList("default", "public/news", "news")), new HashSet<>(Arrays.asList(
                new Gson().fromJson(api.installations.get(installation).get("subscriptions"), String[].class))));

        events.clear();
        client.unsubscribe("news", callback);
        await("ok true");
        // After leaving the public news channel, only private news is delivered; the "kept"
        // message also gives the earlier message time to arrive if it were going to.
        broker.publish("app/myapp/user/public/news", "{\"id\":\"c4\",\"body\":\"left\"}");
        broker.publish("app/myapp/user/alice/news", "{\"id\":\"c5\",\"body\":\"kept\"}");
        message("kept");
        assertEquals(Arrays.asList("kept"), bodies());
        assertEquals(new HashSet<>(Arrays.asList("private/default", "private/news")),
                new HashSet<>(Arrays.asList(client.getSubscriptions())));
    }

    @Test
    public void publishesToUsersChannelsAndEvents() throws Exception {
        // Published before connecting; the message goes out once the connection is up, and only
        // then does the callback answer.
        client.publish("news", "sent on connect", callback);
        connect();
        await("ok true");
        // The trailing space ends the topic in the broker's "topic payload" text, so only news
        // matches and not news/x.
        assertEquals("sent on connect", body(broker.await("app/myapp/publish/public/news ")));
        client.publish("bob", "chat", "to bob", callback);
        assertEquals("to bob", body(broker.await("app/myapp/publish/bob/chat ")));
        PushMessage message = new PushMessage();
        message.setUser("carol");
        message.setChannel("chat");
        message.setBody("to carol");
        client.publish(message, callback);
        assertEquals("to carol", body(broker.await("app/myapp/publish/carol/chat ")));

        // A slash in the channel or in the user is refused, and both publishes end in failures.
        client.publish("news/x", "no", callback);
        client.publish("b/ob", "chat", "no", callback);
        await(e -> events.stream().filter(Throwable.class::isInstance).count() == 2);

        client.publishEvent("click", new JSONObject().put("x", 1));
        // Events go to app/myapp/event/<name>/<installation>, with the given object under data.
        assertEquals(1, payload(broker.await("app/myapp/event/click/" + installation + " ")).getJSONObject("data").getInt("x"));
        events.clear();
        client.subscribeEvent("like", callback);
        await("ok true");
        broker.publish("app/myapp/event/like/post7", "{\"id\":\"e1\"}");
        // The subject is the last topic segment, here post7.
        assertEquals("post7", ((EventMessage) await(EventMessage.class::isInstance)).getSubject());
        events.clear();
        client.unsubscribeEvent("like", callback);
        await("ok true");
        broker.publish("app/myapp/event/like/post8", "{\"id\":\"e2\"}");
        // The marker is published after post8, so once the marker arrives post8 would have arrived
        // too; no EventMessage may be seen.
        broker.publish("app/myapp/user/alice/default", "{\"id\":\"x1\",\"body\":\"marker\"}");
        message("marker");
        assertEquals(0, events.stream().filter(EventMessage.class::isInstance).count());
    }

    /** The JSON payload of a message the broker saw ("topic payload"). */
    private static JSONObject payload(String seen) throws Exception {
        // Topic and payload are split at the first space, which works because the topics here
        // contain no spaces.
        return new JSONObject(seen.substring(seen.indexOf(' ') + 1));
    }

    private static String body(String seen) throws Exception {
        return payload(seen).getString("body");
    }

    @Test
    public void receivesMessagesOnceAndRunsCommands() throws Exception {
        connect();
        String channel = "app/myapp/user/alice/default";
        broker.publish(channel, "{\"id\":\"r1\",\"body\":\"hello\"}");
        // r1 is repeated with the same id, r2 has already expired, and r3 to r5 carry commands
        // with empty bodies, so only hello and last reach the listener.
        broker.publish(channel, "{\"id\":\"r1\",\"body\":\"hello again\"}");
        broker.publish(channel, "{\"id\":\"r2\",\"body\":\"expired\",\"expireAt\":1}");
        broker.publish(channel, "{\"id\":\"r3\",\"body\":\"\",\"data\":{\"chabokCmd\":\"echo bob pong\"}}");
        broker.publish(channel, "{\"id\":\"r4\",\"body\":\"\",\"data\":{\"chabokCmd\":\"set-ka-data 60\"}}");
        broker.publish(channel, "{\"id\":\"r5\",\"body\":\"\",\"data\":{\"chabokCmd\":\"set-ka-wifi 90\"}}");
        broker.publish(channel, "{\"id\":\"r6\",\"body\":\"last\"}");
        message("last");
        assertEquals(Arrays.asList("hello", "last"), bodies());
        assertEquals("alice/default", message("hello").getChannel());

        // The first message-received broadcast belongs to hello and carries its channel and its
        // JSON message as extras.
        Intent broadcast = shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> AdpPushClient.PUSH_MSG_RECEIVED_INTENT.equals(i.getAction())).findFirst().get();
        assertEquals("alice/default", broadcast.getStringExtra(AdpPushClient.PUSH_MSG_RECEIVED_TOPIC));
        assertEquals("hello", new JSONObject(broadcast.getStringExtra(AdpPushClient.PUSH_MSG_RECEIVED_MSG)).getString("body"));

        // The echo command publishes its last word to bob's default channel.
        assertEquals("pong", body(broker.await("app/myapp/publish/bob/default ")));
        // The set-ka commands store their numbers in shared preferences.
        assertEquals(60, client.getSharedPreferences().getInt("ka-data", 0));
        assertEquals(90, client.getSharedPreferences().getInt("ka-wifi", 0));
    }

    @Test
    public void postsDeliveries() throws Exception {
        // Turned on before connecting, since the assertions below expect delivery reports.
        client.enableDeliveryTopic();
        connect();
        client.publishEvent("view", null);
        ActionEvent delivered = (ActionEvent) await(e -> e instanceof ActionEvent
                && ((ActionEvent) e).status == PushEvent.PublishDelivered);
        // The delivered event's data carries the same id as the payload the broker saw on the
        // event topic.
        assertEquals(payload(broker.await("app/myapp/event/view/")).getString("id"), delivered.data.getString("id"));
        client.publish("news", "delivered", callback);
        await(e -> e instanceof ActionEvent && ((ActionEvent) e).status == PushEvent.PublishDelivered
                && "delivered".equals(((ActionEvent) e).data.optString("body")));

        // A message on app/myapp/delivery/<user>/<channel> arrives as a DeliveryMessage with that
        // channel and the payload's id.
        broker.publish("app/myapp/delivery/alice/news", "{\"id\":\"dl1\"}");
        DeliveryMessage delivery = (DeliveryMessage) await(DeliveryMessage.class::isInstance);
        assertEquals("news", delivery.getDeliveryChannel());
        assertEquals("dl1", delivery.getId());
    }
}
