/*
 * Tests, under Robolectric, what the push client does on the device: notifications from GCM and
 * MQTT messages, taps routed through the opened receiver, GCM token registration and topic
 * subscription, deep links, the install referrer, badges and the protected-apps dialog. initClient
 * fakes a launcher that takes badge broadcasts, starts a local PushApi holding installation
 * "inst1", resets process-wide state and stores user u1 on that installation, and dismiss undoes
 * this in reverse. Results produced off the test thread are waited for with await, which runs the
 * main looper between polls. Notifications are found again by the suffixed messageId on their
 * content intent.
 */
package com.lorredex.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.widget.CheckBox;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.google.android.finsky.externalreferrer.IGetInstallReferrerService;
import com.google.android.gms.gcm.GcmPubSub;
import com.google.android.gms.iid.InstanceID;
import com.google.gson.JsonObject;
import com.lorredex.push.rn.ChabokReactPackage;
import com.lorredex.push.rn.Constants;
import com.lorredex.push.service.ChabokInstanceIDListenerService;
import com.lorredex.push.service.ChabokNotificationOpenedReceiver;
import com.lorredex.push.service.RegistrationIntentService;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import servers.PushApi;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PushDeviceJobsTest {
    private Application app;
    private AdpPushClient client;
    private PushApi api;
    private ServiceController<GcmMessageHandler> gcm;
    /**
     * Filled by onEvent with each GcmTokenEvent the event bus delivers to this instance; the token
     * test reads the device token from its first entry.
     */
    private final List<Object> events = new ArrayList<>();
    /** Delivered ids are kept process-wide, so each test's message ids are its own. */
    private final String run = "-" + System.nanoTime();

    /**
     * Reached through the event bus once initClient registers this instance, so it only collects
     * during a test.
     */
    public void onEvent(GcmTokenEvent event) {
        events.add(event);
    }

    @Before
    public void initClient() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // the device's launcher takes badge counts
        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        // The home intent resolves to launcher.example, and so does the badge-count action, so the
        // badge library finds a home launcher that takes the broadcast lastBadgeBroadcast reads
        // back.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(home, resolveInfo("launcher.example"));
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent("android.intent.action.BADGE_COUNT_UPDATE"), resolveInfo("launcher.example"));

        // Started before the client so that its REST calls have a server; it is stopped last in
        // dismiss.
        api = PushApi.start(80);
        JsonObject installation = new JsonObject();
        installation.addProperty("id", "inst1");
        // The record's id matches the encrypted installationId written after init, so calls for
        // the stored installation reach a known record, which later tests extend with deepLink or
        // read for referrer fields.
        api.installations.put("inst1", installation);

        // Stored before init; the token test expects only the two public/ entries to become GCM
        // topics, so "inbox" is left out of the subscriptions.
        app.getSharedPreferences(rest.Repository.SHARED_PREFERENCES_NAME, 0).edit()
                .putStringSet("topics", new HashSet<>(Arrays.asList("public/news", "public/default", "inbox"))).commit();
        // a fresh process, whose badge support is not yet probed
        FreshProcess.reset(app);
        // The badge library caches both its support check and its chosen badger in static fields;
        // clearing them makes it probe this test's launcher again instead of reusing an earlier
        // result.
        FreshProcess.resetStatic(me.leolin.shortcutbadger.ShortcutBadger.class, "sIsBadgeCounterSupported");
        FreshProcess.resetStatic(me.leolin.shortcutbadger.ShortcutBadger.class, "sShortcutBadger");
        // Activity.class is the activity a plain notification tap opens, as
        // clickReachesHandlersAndJsIsStoredAsInfluenceAndOpensTheActivity checks.
        client = AdpPushClient.init(app, Activity.class, "myapp/1234", "key", "user", "pass");
        FreshProcess.pointAtThisMachine(client);
        // Both values go through client.encrypt, and the installation id is wrapped in a JSON
        // array, matching how the client keeps them, so the client acts as user u1 on installation
        // inst1.
        client.getSharedPreferences().edit().putString("userId", client.encrypt("u1"))
                .putString("installationId", client.encrypt(new JSONArray().put("inst1").toString())).commit();
        // A default channel is set, yet a message whose collapse_key is "public/news" is expected
        // on channel "news".
        client.setDefaultNotificationChannel("Default");
        eventbus.EventBus.getDefault().register(this);
        // Created once per test; tests call onMessageReceived on its instance directly rather than
        // through a delivered intent.
        gcm = Robolectric.buildService(GcmMessageHandler.class).create();
    }

    @After
    public void dismiss() throws Exception {
        // Unregistering first stops later posts on the process-wide bus from reaching this
        // instance's events list.
        eventbus.EventBus.getDefault().unregister(this);
        gcm.destroy();
        client.dismiss();
        api.stop();
    }

    /**
     * For "launcher.example" the activity name becomes "launcher.example.Home".
     */
    private static ResolveInfo resolveInfo(String packageName) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = packageName + ".Home";
        return info;
    }

    /**
     * Polls at most 100 times, idling the main looper and then sleeping 50 ms, so about five
     * seconds; the final assertTrue turns a timeout into a failure rather than letting the test
     * carry on.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(done.getAsBoolean());
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(NotificationManager.class)).getAllNotifications();
    }

    /** The device hands a notification's intent to the receiver it names. */
    private void tap(PendingIntent intent) {
        // The saved intent is what the pending intent wraps; after checking that it names the
        // opened receiver, the receiver is run by hand on that same intent.
        Intent sent = shadowOf(intent).getSavedIntent();
        assertEquals(ChabokNotificationOpenedReceiver.class.getName(), sent.getComponent().getClassName());
        new ChabokNotificationOpenedReceiver().onReceive(app, sent);
    }

    /**
     * messageId gets the run suffix, so "m1" becomes "m1-" followed by the nanoTime value; a null
     * deviceId leaves the key out. The collapse_key, actions JSON, color and groupKey are the
     * fields gcmMessagePostsItsNotification reads back.
     */
    private Bundle gcmMessage(String messageId, String deviceId) {
        Bundle data = new Bundle();
        data.putString("messageId", messageId + run);
        if (deviceId != null) data.putString("deviceId", deviceId);
        data.putString("title", "New film");
        data.putString("message", "Now showing");
        data.putString("collapse_key", "public/news");
        data.putString("actions", "[{\"id\":\"like\",\"title\":\"Like\"}]");
        data.putString("color", "#00FF00");
        data.putString("groupKey", "films");
        return data;
    }

    /**
     * Returns the first notification whose content intent carries this messageId extra, or null
     * when none matches.
     */
    private Notification posted(String messageId) {
        for (Notification n : notifications()) {
            if (messageId.equals(shadowOf(n.contentIntent).getSavedIntent().getStringExtra("messageId"))) return n;
        }
        return null;
    }

    /**
     * Hands the bundle to the handler, then waits until a notification with the suffixed id
     * appears, failing after await's time limit.
     */
    private Notification receiveGcm(Bundle data) throws InterruptedException {
        gcm.get().onMessageReceived("1234", data);
        await(() -> posted(data.getString("messageId")) != null);
        return posted(data.getString("messageId"));
    }

    @Test
    public void gcmMessagePostsItsNotification() throws Exception {
        // The deviceId is "INST1" while the stored id is "inst1", and the message is still posted,
        // so the device match here does not depend on case.
        Notification n = receiveGcm(gcmMessage("m1", "INST1"));
        assertEquals("New film", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Now showing", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("news", n.getChannelId());
        assertEquals("Like", n.actions[0].title);
        // "#00FF00" comes out as 0xFF00FF00: the colour with a fully opaque alpha byte.
        assertEquals(0xFF00FF00, n.color);
        assertEquals("films", n.getGroup());
        // The suffixed id is recorded as delivered, which is what makes a repeat of it be dropped
        // in the next test.
        assertTrue(AdpPushClient.hasNotified("m1" + run));
    }

    @Test
    public void gcmMessagesForOthersEmptyOrDeliveredPostNothing() throws Exception {
        GcmMessageHandler handler = gcm.get();
        receiveGcm(gcmMessage("m1", "inst1"));
        // Same suffixed id as the message already posted, so it is not posted again.
        handler.onMessageReceived("1234", gcmMessage("m1", "inst1"));
        // Addressed to a different device id, so nothing is posted.
        handler.onMessageReceived("1234", gcmMessage("m2", "other"));
        Bundle empty = gcmMessage("m3", "inst1");
        // With both title and message removed there is nothing to show.
        empty.remove("title");
        empty.remove("message");
        handler.onMessageReceived("1234", empty);
        Bundle metaData = new Bundle();
        metaData.putString(AdpPushClient.SHOW_ONLY_CHABOK_NOTIFICATIONS, "enable");
        // Once this metadata flag is set, m4, which has no deviceId, posts nothing.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = metaData;
        handler.onMessageReceived("1234", gcmMessage("m4", null));
        receiveGcm(gcmMessage("m5", "inst1"));
        // Only m1 and m5 were posted out of the five messages handled.
        assertEquals(2, notifications().size());
        // each message's button keeps its own message id
        assertEquals("m1" + run, shadowOf(posted("m1" + run).actions[0].actionIntent).getSavedIntent().getStringExtra("messageId"));
    }

    @Test
    public void mqttPushWithNotifyPostsItsNotificationWhoseClickOpensTheUrl() throws Exception {
        // An MQTT message on the user's news topic with notify true; alertTitle and alertText
        // become the title and text, data is passed on as an extra, and clickUrl has no scheme.
        ADPPushService.handleMessage(ADPPushService.getInstance(app), "app/myapp/user/u1/news",
                "{\"id\":\"p1" + run + "\",\"notify\":true,\"body\":\"b\",\"alertTitle\":\"Tonight\",\"alertText\":\"Two films\","
                        + "\"data\":{\"film\":7},\"notification\":{\"clickUrl\":\"cinema.example/7\"}}");
        await(() -> notifications().size() == 1);
        Notification n = notifications().get(0);
        assertEquals("Tonight", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Two films", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("{\"film\":7}", shadowOf(n.contentIntent).getSavedIntent().getStringExtra("data"));

        tap(n.contentIntent);
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://cinema.example/7", view.getDataString());
    }

    @Test
    public void clickReachesHandlersAndJsIsStoredAsInfluenceAndOpensTheActivity() throws Exception {
        List<Object[]> js = new ArrayList<>();
        ReactApplicationContext react = new ReactApplicationContext(app);
        // Every event the React side would emit is captured into js as a name and payload pair.
        react.setJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class, (name, data) -> js.add(new Object[]{name, data}));
        // Creating the modules on this context is what gives the static
        // ChabokReactPackage.notificationOpened an emitter to send through.
        new ChabokReactPackage().createNativeModules(react);
        client.addNotificationHandler(new NotificationHandler() {
            @Override
            public boolean notificationOpened(ChabokNotification notification, ChabokNotificationAction action) {
                ChabokReactPackage.notificationOpened(notification, action);
                // Returning true lets the tap go on to open the activity checked at the end.
                return true;
            }
        });
        Notification n = receiveGcm(gcmMessage("m1", "inst1"));
        tap(n.contentIntent);

        assertEquals(Constants.NOTIFICATION_OPENED, js.get(0)[0]);
        Map<String, Object> event = ((WritableMap) js.get(0)[1]).toHashMap();
        assertEquals("m1" + run, event.get("id"));
        assertEquals("Opened", event.get("actionType"));
        // The latest interaction is kept as the influence record; an open is stored as "OPENED".
        assertEquals("OPENED", EventStorage.loadInfluence().getString("actionType"));
        assertEquals(Activity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void refusedClickDismissAndActionButtonOpenNoActivity() throws Exception {
        // A one-element array so the anonymous handler reads the value as the test changes it.
        boolean[] open = {false};
        client.addNotificationHandler(new NotificationHandler() {
            @Override
            public boolean notificationOpened(ChabokNotification notification, ChabokNotificationAction action) {
                return open[0];
            }
        });
        Notification n = receiveGcm(gcmMessage("m1", "inst1"));
        // The handler returns false here, so the tap opens no activity.
        tap(n.contentIntent);
        assertNull(shadowOf(app).getNextStartedActivity());

        open[0] = true;
        // Even with the handler now agreeing, a dismissal opens nothing and is stored as
        // "DISMISSED".
        tap(n.deleteIntent);
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals("DISMISSED", EventStorage.loadInfluence().getString("actionType"));

        // The button tap opens no activity, stores the action id "like", and broadcasts an intent
        // whose action is "like" with no component, so any receiver for that action gets it.
        tap(n.actions[0].actionIntent);
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals("like", EventStorage.loadInfluence().getString("actionId"));
        assertTrue(shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(i -> "like".equals(i.getAction()) && i.getComponent() == null));
        // After the taps no notification is left showing.
        assertEquals(0, notifications().size());
    }

    @Test
    public void gcmTokenIsPostedAndPublicSubscriptionsBecomeTopics() throws Exception {
        // A token refresh only asks for RegistrationIntentService to start; the started intent is
        // then taken and the service is built and run with it.
        Robolectric.buildService(ChabokInstanceIDListenerService.class).create().get().onTokenRefresh();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(RegistrationIntentService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(RegistrationIntentService.class, started).create().startCommand(0, 1);
        // The registration posts one GcmTokenEvent carrying the device token.
        await(() -> events.size() == 1);
        String token = ((GcmTokenEvent) events.get(0)).getDeviceToken();
        // Topic subscription completes later, so the wait is for both topics under this token.
        await(() -> GcmPubSub.getInstance(app).getTopics(token).size() == 2);
        assertEquals(new HashSet<>(Arrays.asList("/topics/news", "/topics/chabok")), GcmPubSub.getInstance(app).getTopics(token));

        // A copy of the same intent with the unregister extra, run with a new start id.
        Robolectric.buildService(RegistrationIntentService.class, new Intent(started).putExtra("unregister", true))
                .create().startCommand(0, 2);
        // Unregistering is checked by the instance token no longer matching the old one; the
        // IOException is rethrown unchecked because BooleanSupplier cannot throw it.
        await(() -> {
            try {
                return !token.equals(InstanceID.getInstance(app).getToken("1234", "GCM"));
            } catch (IOException e) {
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void deepLinkIsStoredAndTheDeferredOneOpensWhenTheListenerAgrees() throws Exception {
        // The opened link is tracked as an event; the wait accepts it either stored locally, where
        // JSON escapes the slash as "film\/7", or already received by the server.
        client.appWillOpenUrl(Uri.parse("cinema://film/7"));
        await(() -> String.valueOf(client.decrypt(client.getSharedPreferences().getString("CHK_EVENT_PAYLOADS", null)))
                .contains("film\\/7") || api.events.toString().contains("film/7"));

        // none set: the server's null link is no link
        Method installation = AdpPushClient.class.getDeclaredMethod("getLocalInstallation");
        // getLocalInstallation is private, so reflection is used to reach the repository.
        installation.setAccessible(true);
        List<Uri> none = new ArrayList<>();
        ((rest.Repository) installation.invoke(client)).deferredDeepLink("inst1", new Callback<Uri>() {
            public void onSuccess(Uri uri) {
                none.add(uri);
            }

            public void onFailure(Throwable t) {
            }
        });
        await(() -> !none.isEmpty());
        assertNull(none.get(0));

        // Now the server record carries a deferred link for the next installation save to bring
        // back.
        api.installations.get("inst1").addProperty("deepLink", "cinema://film/9");
        List<Uri> offered = new ArrayList<>();
        // offered.add returns true, which is the listener's agreement that the link should open.
        client.setOnDeeplinkResponseListener(uri -> offered.add(uri));
        // Posting a token event makes the client save its installation, after which the deferred
        // link is offered and opened.
        eventbus.EventBus.getDefault().post(new GcmTokenEvent("tok"));
        await(() -> !offered.isEmpty() && shadowOf(app).peekNextStartedActivity() != null);
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("cinema://film/9", view.getDataString());
    }

    /**
     * Installs the store package and declares its referrer service with the bind action the
     * install referrer library looks for; returns that service's name.
     */
    private ComponentName playStore() {
        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        store.versionCode = 80837300;
        shadowOf(app.getPackageManager()).installPackage(store);
        ComponentName service = new ComponentName(store.packageName, "com.google.android.finsky.externalreferrer.GetInstallReferrerService");
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(service);
        shadowOf(app.getPackageManager()).addIntentFilterForService(service,
                new IntentFilter("com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE"));
        return service;
    }

    @Test
    public void installReferrerIsStoredAndSentWithTheInstallation() throws Exception {
        ComponentName service = playStore();
        // Binding to that component yields this stub, whose only method answers with a referrer
        // string and two timestamps in seconds.
        shadowOf(app).setComponentNameAndServiceForBindService(service, new IGetInstallReferrerService.Stub() {
            @Override
            public Bundle c(Bundle request) {
                Bundle details = new Bundle();
                details.putString("install_referrer", "utm_source=ads");
                details.putLong("referrer_click_timestamp_seconds", 1700000000L);
                details.putLong("install_begin_timestamp_seconds", 1700000100L);
                return details;
            }
        });
        client.getApplicationInstallReferrer();
        // The referrer is fetched asynchronously, so the getters are read only once data is
        // reported.
        await(client::hasInstallReferrerData);
        assertEquals("utm_source=ads", client.getInstallReferrer());
        assertEquals(1700000000L, client.getInstallReferrerClickTs());
        assertEquals(1700000100L, client.getInstallReferrerInstallBeginTs());

        // The installation saved after this token event carries the referrer as referrer,
        // refClickTs and refBeginTs.
        eventbus.EventBus.getDefault().post(new GcmTokenEvent("tok"));
        await(() -> api.installation("inst1").has("referrer"));
        JsonObject saved = api.installation("inst1");
        assertEquals("utm_source=ads", saved.get("referrer").getAsString());
        assertEquals(1700000000L, saved.get("refClickTs").getAsLong());
        assertEquals(1700000100L, saved.get("refBeginTs").getAsLong());
    }

    @Test
    public void unavailableReferrerServiceIsRetriedTwice() throws Exception {
        // Binding to the declared referrer service fails, so each attempt ends unconnected.
        shadowOf(app).declareComponentUnbindable(playStore());
        client.getApplicationInstallReferrer();
        // A fixed wait, after which the bindings made so far are counted.
        Thread.sleep(9500);
        // bindings per connector: the push service binds too, and another test's connector may still be retrying
        Field listener = Class.forName("com.android.installreferrer.api.InstallReferrerClientImpl$InstallReferrerServiceConnection")
                .getDeclaredField("mListener");
        listener.setAccessible(true);
        Map<Object, Integer> bindings = new HashMap<>();
        for (ServiceConnection c : shadowOf(app).getBoundServiceConnections()) {
            if (listener.getDeclaringClass().isInstance(c)) {
                // Counts bound connections per listener, e.g. three bindings sharing one listener
                // give that listener the count 3.
                bindings.merge(listener.get(c), 1, Integer::sum);
            }
        }
        // The busiest connector bound three times: the first attempt plus two retries.
        assertEquals(3, (int) Collections.max(bindings.values()));
        assertFalse(client.hasInstallReferrerData());
    }

    /**
     * Scans broadcasts from newest to oldest and returns the latest badge_count, or -1 when no
     * badge broadcast was sent.
     */
    private int lastBadgeBroadcast() {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        for (int i = sent.size() - 1; i >= 0; i--) {
            if ("android.intent.action.BADGE_COUNT_UPDATE".equals(sent.get(i).getAction())) {
                return sent.get(i).getIntExtra("badge_count", -1);
            }
        }
        return -1;
    }

    @Test
    public void badgeIsSetByNotificationsResetAndIncreasedInBackgroundOnly() throws Exception {
        Bundle data = gcmMessage("m1", "inst1");
        // The message's androidBadge value sets both the client's badge and the broadcast count to
        // 3.
        data.putString("androidBadge", "3");
        receiveGcm(data);
        assertEquals(3, client.getBadge());
        assertEquals(3, lastBadgeBroadcast());

        // Resetting sets the badge to 0 and also removes the posted notification.
        client.resetBadge();
        assertEquals(0, client.getBadge());
        assertEquals(0, notifications().size());
        // With no activity running the app counts as background, so the badge goes from 0 to 1.
        client.incBadge();
        assertEquals(1, client.getBadge());

        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
        // While an activity is resumed the increment leaves the badge at 0.
        client.incBadge();
        assertEquals(0, client.getBadge());
        activity.pause();
        // After pausing, one second of main looper time passes before the client reports
        // background.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(client.isBackground());
    }

    @Test
    public void disabledBadgeIsKeptButNotApplied() throws Exception {
        Bundle metaData = new Bundle();
        // With badge use disabled, the count is still kept but no badge broadcast is sent, so
        // lastBadgeBroadcast gives -1.
        metaData.putString(AdpPushClient.USE_BADGE_COUNT, "disable");
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = metaData;
        client.setBadge(5);
        assertEquals(5, client.getBadge());
        assertEquals(-1, lastBadgeBroadcast());
    }

    @Test
    public void protectedAppsDialogShowsWhenTheProtectActivityExists() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        // The dialog is only shown when this activity is present in the package manager.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(new ComponentName("com.huawei.systemmanager",
                "com.huawei.systemmanager.optimize.process.ProtectActivity"));
        client.showProtectedAppSettings(activity, "Cinema", "Protected apps", "Keep Cinema running");
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Keep Cinema running", shadowOf(dialog).getMessage().toString());
        ((CheckBox) shadowOf(dialog).getView()).setChecked(true);
        assertTrue(activity.getSharedPreferences("ProtectedApps", 0).getBoolean("skipProtectedAppsMessage", false));
        // The positive button's dismissal takes effect once the main looper is idled.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void withoutTheProtectActivityOnlyTheSkipFlagIsStored() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        // Without the protect activity no dialog is built, yet the skip flag is still stored.
        client.showProtectedAppSettings(activity, "Cinema", null, null);
        assertNull(ShadowAlertDialog.getLatestDialog());
        assertTrue(activity.getSharedPreferences("ProtectedApps", 0).getBoolean("skipProtectedAppsMessage", false));
    }
}
