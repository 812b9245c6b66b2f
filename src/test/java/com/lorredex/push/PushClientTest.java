/*
 * Robolectric tests of the client's local parts, with no broker involved: encryption, stored
 * events and influence, the MD5 helper, bean property mapping, channel topic checks and handling
 * of a received message. Before each test, FreshProcess.reset clears static state, a client for
 * app "myapp/1234" is initialised, and encrypted userId and installationId values are seeded. The
 * test registers itself on the event bus so that messages and push events are collected. After
 * each test it unregisters and dismisses the client.
 */
package com.lorredex.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import base.BeanProperties;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PushClientTest {
    private AdpPushClient client;
    private SharedPreferences prefs;
    /**
     * Filled by the onEvent methods above when the event bus posts a matching type; the test
     * registers itself in initClient.
     */
    private final List<ChabokMessage> received = new ArrayList<>();
    private final List<PushEvent> posted = new ArrayList<>();

    public void onEvent(ChabokMessage message) {
        received.add(message);
    }

    public void onEvent(PushEvent event) {
        posted.add(event);
    }

    @Before
    public void initClient() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        FreshProcess.reset(app);
        client = AdpPushClient.init(app, Activity.class, "myapp/1234", "key", "user", "pass");
        prefs = client.getSharedPreferences();
        // commit writes synchronously, so both encrypted values are stored before any test runs.
        prefs.edit().putString("userId", client.encrypt("u1"))
                .putString("installationId", client.encrypt(new JSONArray().put("inst1").toString())).commit();
        eventbus.EventBus.getDefault().register(this);
    }

    @After
    public void unregister() {
        eventbus.EventBus.getDefault().unregister(this);
        client.dismiss();
    }

    @Test
    public void encryptsReversibly() {
        // The euro sign checks that multi-byte characters survive the round trip; decrypting null
        // gives null.
        String secret = client.encrypt("user/pass €");
        assertNotEquals("user/pass €", secret);
        assertEquals("user/pass €", client.decrypt(secret));
        assertNull(client.decrypt(null));
    }

    @Test
    public void storedEventsAreTakenOnceAndPrunedAfterwards() throws Exception {
        EventStorage.storeEvent(new JSONObject("{\"id\":\"e1\"}"));
        assertTrue(EventStorage.getHasData());
        assertEquals("[{\"id\":\"e1\"}]", EventStorage.takeDirtyEvents().toString());
        // Events already taken are not handed out again: while data remains, the second take gives
        // an empty array, not null.
        assertEquals(0, EventStorage.takeDirtyEvents().length());

        EventStorage.storeEvent(new JSONObject("{\"id\":\"e2\"}"));
        EventStorage.pruneEvents();
        // Pruning drops e1, which was already taken, so e2, stored after that take, is the only
        // event returned.
        assertEquals("[{\"id\":\"e2\"}]", EventStorage.takeDirtyEvents().toString());
        EventStorage.markAllClean();
        assertEquals(1, EventStorage.takeDirtyEvents().length());
        EventStorage.pruneEvents();
        // After markAllClean one event is available again; the next prune leaves no data, and take
        // then returns null rather than an empty array.
        assertFalse(EventStorage.getHasData());
        assertNull(EventStorage.takeDirtyEvents());
    }

    @Test
    public void aConnectionWhenEveryStoredEventIsTakenPublishesNothing() throws Exception {
        EventStorage.storeEvent(new JSONObject("{\"id\":\"e1\"}"));
        EventStorage.takeDirtyEvents();
        // With every stored event already taken, a CONNECTED status must not ask for the fallback
        // request, and the event stays stored.
        PushEventManager.getInstance().onEvent(ConnectionStatus.CONNECTED);
        assertFalse(posted.contains(PushEvent.NeedToSendWithFallbackRequest));
        assertTrue(EventStorage.getHasData());
    }

    @Test
    public void sessionHashCoversEveryByteOfTheText() {
        // The text ends in a non-ASCII character, so the expected digest only matches when every
        // encoded byte is hashed.
        assertEquals("a48040d5a704a5b46ee62496091ab9a6", HashUtil.md5Hex("Sara \u00e9"));
    }

    /** A bean with private accessors that refers back to itself. */
    static class Film {
        private String title = "Ran";

        private String getTitle() {
            return title;
        }

        private void setTitle(String title) {
            this.title = title;
        }

        /**
         * getSelf returns the bean itself, the case where property reading must stop instead of
         * recursing.
         */
        public Film getSelf() {
            return this;
        }
    }

    @Test
    public void beanPropertiesUsePrivateAccessorsAndStopAtABeanThatRefersBack() {
        Film film = new Film();
        // title has only private accessors, so this passes only if setProperties reaches them.
        BeanProperties.setProperties(film, Collections.singletonMap("title", "Kagemusha"), false);
        assertEquals("Kagemusha", film.title);
        Map<String, Object> properties = BeanProperties.getProperties(film, false, true);
        assertEquals("Kagemusha", properties.get("title"));
        // The self-reference appears as an empty map rather than as a nested copy of the bean.
        assertEquals(Collections.emptyMap(), properties.get("self"));
    }

    @Test
    public void influenceExpires() throws Exception {
        EventStorage.storeInfluence(new JSONObject("{\"msgId\":\"m1\"}"));
        assertEquals("{\"msgId\":\"m1\"}", EventStorage.loadInfluence().toString());

        // An influence whose expire is 1 counts as expired: loading it returns null and removes
        // the stored key.
        prefs.edit().putString("CHK_INFLUENCE", client.encrypt("{\"msgId\":\"m1\",\"expire\":1}")).commit();
        assertNull(EventStorage.loadInfluence());
        assertFalse(prefs.contains("CHK_INFLUENCE"));
    }

    @Test
    public void aChannelOfThreePartsIsRefusedAndCleanSubscriptionsAreNotSentAgain() {
        ADPPushService service = ADPPushService.getInstance(RuntimeEnvironment.getApplication());
        // A channel made of three slash-separated parts is refused with IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> service.buildChannelTopic("a/b/c"));

        assertNotEquals(0, ADPPushService.getSubscriptionTopics(service).length);
        // Marking subscriptions clean leaves no topics to send, where there were some before.
        ADPPushService.markSubscriptionsClean(service);
        assertEquals(0, ADPPushService.getSubscriptionTopics(service).length);
    }

    @Test
    public void aMessageThatIsNotJsonArrivesAsAnError() {
        ADPPushService service = ADPPushService.getInstance(RuntimeEnvironment.getApplication());
        // A payload that is not JSON still arrives as one PushMessage; its channel is the topic
        // after app/myapp/user/, and its body begins with "error: ".
        ADPPushService.handleMessage(service, "app/myapp/user/public/news", "not json");

        assertEquals(1, received.size());
        PushMessage broken = (PushMessage) received.get(0);
        assertEquals("public/news", broken.getChannel());
        assertTrue(broken.getBody().startsWith("error: "));
    }
}
