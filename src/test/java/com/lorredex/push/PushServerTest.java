/*
 * Tests, under Robolectric, the push client's REST operations against a local PushApi server:
 * registration, re-registration and guests, lost installations, unregistering, user attributes,
 * tags, verification codes, event tracking with local storage, and notification settings. Setup
 * starts the server, resets process state, initialises the client and points it at the server,
 * sets up an activity, and adds this instance as a listener for AppState, DeviceEvents and
 * PushEvent. register drives the real flow: it calls the client, takes the
 * RegistrationIntentService start the client asked for, runs that service, and waits for
 * REGISTERED plus an installation id. Result holds a callback's answer so tests can wait on it.
 */
package com.lorredex.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.lorredex.push.service.RegistrationIntentService;
import com.quarirex.cinemamarket.MainActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import servers.PushApi;

/** The push client's REST calls against the push REST API stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PushServerTest {
    private PushApi server;
    private AdpPushClient client;
    private Application app;
    /**
     * A copy-on-write list lets the test thread iterate it while another thread adds to it.
     */
    private final List<Object> posted = new CopyOnWriteArrayList<>();
    /**
     * Started-service intents drained from the shadow but not yet claimed; keeping them across
     * awaitStarted calls means one wait does not lose an intent another wait needs.
     */
    private final List<Intent> started = new ArrayList<>();

    public void onEvent(AppState state) {
        posted.add(state);
    }

    public void onEvent(DeviceEvents event) {
        posted.add(event);
    }

    public void onEvent(PushEvent event) {
        posted.add(event);
    }

    @Before
    public void startServerAndClient() throws Exception {
        server = PushApi.start(80);
        app = RuntimeEnvironment.getApplication();
        // Play services are installed before init, in the same order as the client setup below.
        FreshProcess.installPlayServices(app);
        FreshProcess.reset(app);
        // As MainApplication does, then pointed at this machine.
        client = AdpPushClient.init(app, MainActivity.class, "your-app-name/000000000000", "YOUR_API_KEY",
                "YOUR_USERNAME", "YOUR_PASSWORD");
        FreshProcess.pointAtThisMachine(client);
        Robolectric.buildActivity(Activity.class).setup();
        // Adding this instance makes its onEvent methods receive the client's posts.
        client.addListener(this);
    }

    @After
    public void stop() {
        client.removeListener(this);
        client.dismiss();
        server.stop();
    }

    /** Waits, running the main looper, where the REST answers are handed over. */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Up to 100 polls 100 ms apart, about ten seconds; the looper is idled before each check
        // so answers handed to the main thread are seen, and fail is reached only on timeout.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(100);
        }
        fail("timed out");
    }

    private Intent awaitStarted(Class<?> service, String action) throws InterruptedException {
        Intent[] found = new Intent[1];
        await(() -> {
            // Drains every service start recorded so far into started, since getNextStartedService
            // gives each intent out once.
            for (Intent next; (next = shadowOf(app).getNextStartedService()) != null; ) {
                started.add(next);
            }
            for (Intent intent : started) {
                if (intent.getComponent().getClassName().equals(service.getName())
                        && (action == null || action.equals(intent.getAction()))) {
                    // Removing during the for-each is followed at once by return, so the loop
                    // never continues over the changed list.
                    started.remove(intent);
                    found[0] = intent;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** Registers the user; the registration service runs as the host would; answers the new saved installation. */
    private JsonObject register(String user, String... topics) throws InterruptedException {
        // Cleared so that a REGISTERED from an earlier register call cannot satisfy this wait.
        posted.clear();
        if (user == null) {
            client.registerAsGuest();
        } else {
            client.register(user, topics);
        }
        // Runs the service with exactly the intent the client started it with.
        Robolectric.buildService(RegistrationIntentService.class, awaitStarted(RegistrationIntentService.class, null))
                .create().startCommand(0, 1);
        await(() -> posted.contains(AppState.REGISTERED) && client.getInstallationId() != null);
        return saved();
    }

    private JsonObject saved() {
        return server.installation(client.getInstallationId());
    }

    /** A callback's answer, and the thread a success came on. */
    private static class Result<T> implements Callback<T> {
        /**
         * Holds the success value or, on failure, the Throwable; volatile because the callback may
         * run on another thread than the waiting test.
         */
        volatile Object value;
        volatile Thread thread;

        @Override
        public void onSuccess(T value) {
            thread = Thread.currentThread();
            this.value = value;
        }

        @Override
        public void onFailure(Throwable t) {
            value = t;
        }

        /**
         * Waits until a value arrives; a success delivered with null would never end the wait and
         * fails on timeout.
         */
        Object await() throws InterruptedException {
            PushServerTest.await(() -> value != null);
            return value;
        }
    }

    @Test
    public void registerSavesTheInstallationAndStartsThePushService() throws Exception {
        JsonObject saved = register("user1", "news");

        assertTrue(client.isRegistered());
        assertEquals(saved.get("id").getAsString(), client.getInstallationId());
        // The appId saved is the part of the init app id before the slash.
        assertEquals("your-app-name", saved.get("appId").getAsString());
        assertEquals("user1", saved.get("userId").getAsString());
        assertTrue(saved.get("subscriptions").toString().contains("\"public/news\""));
        assertEquals("android", saved.get("deviceType").getAsString());
        assertEquals(36, saved.get("deviceToken").getAsString().length());
        assertEquals("a1b2c3d4", saved.get("uniqueId").getAsString());
        assertEquals("com.quarirex.cinemamarket", saved.get("appBundleId").getAsString());
        // Registration also starts PushService with the START action.
        awaitStarted(PushService.class, "START");

        // Each of these user ids throws, and the stored user remains user1.
        assertThrows(IllegalArgumentException.class, () -> client.register("ab"));
        assertThrows(IllegalArgumentException.class, () -> client.register("user 2"));
        assertThrows(IllegalArgumentException.class, () -> client.register("user/2"));
        assertEquals("user1", client.getUserId());
    }

    @Test
    public void anotherUserReRegistersAndAGuestGetsTheGuestTag() throws Exception {
        String first = register("user1").get("id").getAsString();
        JsonObject second = register("user2");
        // A different user gets a new installation, which records the previous user in
        // reregisteredFrom.
        assertNotEquals(first, second.get("id").getAsString());
        assertEquals("user2", second.get("userId").getAsString());
        assertEquals("user1", second.get("reregisteredFrom").getAsString());

        JsonObject guest = register(null);
        // GUEST_TAG is private and static, so it is read by reflection with a null target.
        Field tag = AdpPushClient.class.getDeclaredField("GUEST_TAG");
        tag.setAccessible(true);
        assertEquals("[\"" + tag.get(null) + "\"]", guest.get("tags").toString());
        // A guest's generated user id is 32 lowercase hex characters.
        assertTrue(guest.get("userId").getAsString().matches("[0-9a-f]{32}"));
        assertEquals(guest.get("userId").getAsString(), client.getUserId());
    }

    @Test
    public void anInstallationTheServerForgotIsSavedAgainUnderANewId() throws Exception {
        SharedPreferences prefs = client.getSharedPreferences();
        // Stores user1 with an installation id the server has no record of, as left by an earlier
        // run.
        prefs.edit().putString("userId", client.encrypt("user1"))
                .putString("installationId", client.encrypt(new JSONArray().put("gone").toString())).commit();

        JsonObject saved = register("user1");

        // Finding the installation missing posts DeviceIdChange and saves it under a new id.
        assertTrue(posted.contains(DeviceEvents.DeviceIdChange));
        assertNotEquals("gone", client.getInstallationId());
        assertEquals(client.getInstallationId(), saved.get("id").getAsString());
        assertEquals("user1", saved.get("userId").getAsString());
    }

    @Test
    public void unregisterDeletesTheInstallationAndForgetsTheUser() throws Exception {
        register("user1", "news");

        client.unregister();

        // Deletion finishes asynchronously, so the check waits for the server's list to empty.
        await(server.installations::isEmpty);
        assertNull(client.getUserId());
        assertNull(client.getInstallationId());
        assertFalse(client.getSharedPreferences().contains("topics"));
    }

    @Test
    public void userAttributesAreStoredAndSentAndIncrementsWaitForTheInstallation() throws Exception {
        HashMap<String, Object> attributes = new HashMap<>();
        attributes.put("name", "Sara");
        client.setUserAttributes(attributes);
        // The increment is held back until an installation exists; the set attributes are kept
        // locally right away.
        client.incrementUserAttribute("visits", 2);
        assertEquals(attributes, client.getUserAttributes());

        // The registration carries only the set attribute, not the pending increment.
        assertEquals("{\"name\":\"Sara\"}", register("user1").get("userInfo").toString());

        attributes.put("city", "Tabriz");
        client.setUserAttributes(attributes);
        await(() -> saved().get("userInfo").toString().contains("\"city\":\"Tabriz\""));
        // A later attribute update still does not send the increment.
        assertFalse(saved().get("userInfo").toString().contains("visits"));

        client.updateNotificationSettings("chat", "ding", true);
        // This settings update sends the held increment; numbers come back as doubles, so 2 is 2.0
        // and the further 3 gives 5.0.
        await(() -> saved().get("userInfo").toString().contains("\"visits\":2.0"));
        client.incrementUserAttribute("visits", 3);
        await(() -> saved().get("userInfo").toString().contains("\"visits\":5.0"));
    }

    @Test
    public void tagsAreAddedAndRemovedOnTheServer() throws Exception {
        Result<Object> early = new Result<>();
        client.addTag("vip", early);
        // Before registration there is no installation, so adding a tag fails.
        assertTrue(early.await() instanceof Throwable);

        register("user1");
        Result<Object> added = new Result<>();
        client.addTag(new String[]{"vip", "a", "b"}, added);
        added.await();
        // Success is delivered on the main looper's thread.
        assertSame(Looper.getMainLooper().getThread(), added.thread);
        Result<Object> removed = new Result<>();
        client.removeTag("a", removed);
        removed.await();
        // After adding vip, a and b and removing a, the server keeps vip and b in order.
        assertEquals("[\"vip\",\"b\"]", saved().get("tags").toString());

        Result<Object> empty = new Result<>();
        client.addTag("", empty);
        // An empty tag fails, and so does a removal list that contains one.
        assertTrue(empty.await() instanceof Throwable);
        Result<Object> emptyRemove = new Result<>();
        client.removeTag(new String[]{"vip", ""}, emptyRemove);
        assertTrue(emptyRemove.await() instanceof Throwable);
    }

    @Test
    public void theServersVerificationCodeVerifiesAndAWrongOneDoesNot() throws Exception {
        Result<Object> requested = new Result<>();
        client.requestVerificationCode("09120000000", "sms", requested);
        assertTrue(requested.await() instanceof String);
        String code = server.verificationCodes.get("09120000000");

        Result<Object> wrong = new Result<>();
        // Picks a code that is sure to differ from the one the server issued.
        client.verifyUserCode("09120000000", code.equals("000000") ? "111111" : "000000", wrong);
        assertEquals(false, wrong.await());
        Result<Object> right = new Result<>();
        client.verifyUserCode("09120000000", code, right);
        assertEquals(true, right.await());

        Result<Object> again = new Result<>();
        // The overload without a channel answers true, and the server keeps a six-character code.
        client.requestVerificationCode("09121111111", again);
        assertEquals(true, again.await());
        assertEquals(6, server.verificationCodes.get("09121111111").length());
    }

    @Test
    public void eventsWithNoConnectionAreStoredEncryptedSentAndPruned() throws Exception {
        String id = register("user1").get("id").getAsString();
        SharedPreferences prefs = client.getSharedPreferences();
        // With the installation removed, the server rejects the next event, so it is stored
        // locally.
        JsonObject installation = server.installations.remove(id);

        client.track("play", new JSONObject().put("movie", "m1"));
        await(() -> posted.contains(PushEvent.FailEventFallbackReq));
        String stored = prefs.getString("CHK_EVENT_PAYLOADS", null);
        // The stored payload is encrypted, so the event name shows only after decrypt.
        assertFalse(stored.contains("play"));
        assertTrue(client.decrypt(stored).contains("\"eventName\":\"play\""));

        // With the record restored, the next track sends both the stored and the new event, then
        // clears the stored key.
        server.installations.put(id, installation);
        ChabokEvent purchase = new ChabokEvent(12.5);
        purchase.currency = "IRR";
        client.trackPurchase("buy", purchase);
        await(() -> server.events.size() == 2);
        await(() -> !prefs.contains("CHK_EVENT_PAYLOADS"));
        client.publishBackground("seen", new JSONObject().put("page", "home"));
        await(() -> server.events.size() == 3);

        // The stored event reaches the server first, then the purchase, then the background one.
        assertEquals("play", server.events.get(0).getAsJsonObject("data").get("eventName").getAsString());
        JsonObject bought = server.events.get(1).getAsJsonObject("data");
        assertEquals("buy", bought.get("eventName").getAsString());
        assertEquals(12.5, bought.getAsJsonObject("data").get("value").getAsDouble(), 0);
        assertEquals("home", server.events.get(2).getAsJsonObject("data").getAsJsonObject("data").get("page").getAsString());
        // EventStorage reports no data once everything has been sent.
        await(() -> !EventStorage.getHasData());
    }

    @Test
    public void notificationSettingsAndClientVersionGoWithTheInstallation() throws Exception {
        // Before setClientVersion the saved clientVersion is not "3.1.4"; afterwards a new
        // registration sends it.
        assertNotEquals("3.1.4", String.valueOf(register("user1").get("clientVersion")));

        client.updateNotificationSettings("chat", "ding", false);
        await(() -> saved().has("notificationSettings"));
        // The alert flag is saved as the string "false" next to the sound, under the channel name.
        assertEquals("{\"chat\":{\"alert\":\"false\",\"sound\":\"ding\"}}", saved().get("notificationSettings").toString());

        client.setClientVersion("3.1.4");
        assertEquals("\"3.1.4\"", register("user1").get("clientVersion").toString());
    }
}
