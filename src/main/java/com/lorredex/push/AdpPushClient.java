package com.lorredex.push;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.net.UrlQuerySanitizer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.widget.CheckBox;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import rest.RestAdapter;
import rest.RestModel;
import rest.RestRepository;
import rest.Repository;
import com.lorredex.push.service.RegistrationIntentService;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is the core part of the push client and needed to make it work.
 * Initialize it using #AdpPushClient.init(...)
 * Manage PushListener to send events and messages.
 * Also manages the user and the installation.
 */
public class AdpPushClient {

    public static final String TAG = AdpPushClient.class.getName();
    public static final String ACTIVITY_KEY = "MainActivityClassName";
    public static final String PUSH_MSG_RECEIVED_INTENT = "com.lorredex.push.client.MSGRECEIVE";
    public static final String PUSH_MSG_RECEIVED_MSG = "com.lorredex.push.client.MSGRECVD_MSGBODY";
    public static final String PUSH_MSG_RECEIVED_TOPIC = "com.lorredex.push.client.MSGRECVD_TOPIC";
    public static final String PUSH_DELIVERY_RECEIVED_INTENT = "com.lorredex.push.client.DLVRECEIVE";
    public static final int PUSH_NOTIFICATION_UPDATE = 2;
    public static final String SDK_VERSION = "2.17.0";

    public static final String APPLICATION_LAUNCH = "AppLaunched";
    public static final String APPLICATION_LAUNCH_TS = "AppLaunchTs";
    public static final String PURCHASE_EVENT_NAME = "purchase";
    public static final String SHOW_ONLY_CHABOK_NOTIFICATIONS = "com.lorredex.push.client.SHOW_ONLY_CHABOK_NOTIFICATIONS";
    public static final String ADVERTISING_ID_ENABLED = "com.lorredex.push.client.ADVERTISING_ID_ENABLED";
    public static final String USE_BADGE_COUNT = "com.lorredex.push.client.BadgeCount";
    private static final String GUEST_TAG = "CHABOK_GUEST";
    private static final int TOTAL_RETRIES = 10;
    private static final ScheduledExecutorService worker = Executors.newSingleThreadScheduledExecutor();
    private static boolean FORCE_STICKY = false;
    private static Collection<String> notifs = new CircularQueue<>(200);
    static int failed_tries = 0;
    public static String packageName;
    private static AdpPushClient pushClientInstance = null;

    OnDeeplinkResponseListener onDeeplinkResponseListener;
    Set<NotificationHandler> handlers = new HashSet<>();
    ForegroundManager foreground;
    boolean restartServiceState = false;
    boolean isFreshStart = false;
    boolean registeredOnce = false;
    boolean registering = false;
    boolean isNewInstall = false;
    boolean isLaunched = false;
    eventbus.EventBus eventBus = eventbus.EventBus.getDefault();
    Activity currentActivity;
    private JSONObject notificationSettings;
    private String defaultTracker;
    private String[] channels = {"default"};
    private String senderId;
    private String appId;
    private String apiKey;
    private String userId;
    private HashMap<String, Object> userInfo = new HashMap<String, Object>();
    private ChabokNotificationAction lastNotificationAction;
    private boolean useSecure = true;
    private boolean useDev = true;
    private Context context;
    private RestAdapter adapter;
    private int notificationIcon = -1;
    private int notificationIconSilhouette = -1;
    private long installDate;
    private PushEventManager pushEventManager = PushEventManager.getInstance();
    private Class activityClass;
    private long lastLaunchTime;

    private AdpPushClient(Context context, Class mainActivityClass, String applicationIdAndSenderId, String apiKey,
                          String name, String pass) {
        Log.i(TAG, "Creating a new AdpPushClient instance");

        try {
            Class.forName("android.os.AsyncTask");
        } catch (Throwable e) {
        }

        this.isFreshStart = true;
        validateAndPopulate(context, mainActivityClass, applicationIdAndSenderId, apiKey, name, pass);

        eventBus.register(this);

        if (!checkPlayServices()) {
            getSharedPreferences().edit().putBoolean("noGCM", true).apply();
            Log.w(TAG, "No valid Google Play Services found.");
        } else {
            getSharedPreferences().edit().putBoolean("noGCM", false).apply();
        }

        if (shouldBeSticky() && hasProtectedAppSupport()) {
            eventBus.post(AppState.PROTECTED_GRANT_NEEDED);
        }

        foreground = ForegroundManager.get(getApplicationContext());
        foreground.addListener(new AppLifecycleListener(this));
        try {
            ((Application) context).registerActivityLifecycleCallbacks(new ActivityLifecycleTracker(this));
        } catch (Exception e) {
        }
        initializeAdapter();
    }

    /**
     * This method will initialize push system. You must call initialize it with
     * your activity before all other calling other methods. This work on a
     * singleton instance so you can call it at most once.
     *
     * @param applicationContext the context to initialize the client in. If you are going to
     *                           use client in more than one activity, We recomend to use the
     *                           application context.
     * @param mainActivityClass  a pointer to one of your Activity classes. Most probably this is
     *                           set to your main activity class. At least it should be an
     *                           indicator for all your topics.
     * @param applicationId      in the `app-name/number` format
     * @param name               used to protect communication
     * @param pass               used to protect communication
     * @return instance of AdpPushClient
     */
    public static AdpPushClient init(Context applicationContext, Class mainActivityClass,
                                     String applicationId, String apiKey, String name, String pass) {
        if (pushClientInstance == null) {
            synchronized (AdpPushClient.class) {
                if (pushClientInstance == null) {
                    packageName = applicationContext.getPackageName();
                    pushClientInstance = new AdpPushClient(
                            applicationContext, mainActivityClass, applicationId, apiKey, name, pass);
                    eventbus.EventBus.getDefault().post(AppState.INITIALIZED);
                }
            }
        }

        return pushClientInstance;
    }

    /**
     * This method will return initialized instance of AdpPushClient. But you
     * must have called initialize it with your activity at least once for
     * example in your Main Activity.
     *
     * @return An instance of AdpPushClient already initialized.
     */
    public static synchronized AdpPushClient get() {
        if (pushClientInstance == null) {
            throw new IllegalStateException("AdpPushClient not initialized, Make sure to call AdpPushClient.init in your Application class onCreate(). Please see https://goo.gl/8vnu2k");
        }
        return pushClientInstance;
    }

    static boolean hasNotified(String messageId) {
        return notifs.contains(messageId);
    }

    private void initializeAdapter() {
        String serverUrl = "http://" + PushConstants.serverHost + ":80/api/";
        String host = PushConstants.serverHost;
        String port = ":1880";
        useDev = getSharedPreferences().getBoolean("useDev", true);
        if (useSecure) {
            String domain = "";
            if (!(appId.equalsIgnoreCase("chabok-demo") ||
                    appId.equalsIgnoreCase("adp-nms-push") || appId.equalsIgnoreCase("chabok-demo"))) {
                domain = appId.split("-demo")[0] + ".";
            }
            serverUrl = "https://" + domain + PushConstants.serverHost + ":443/api/";
            host = domain + PushConstants.serverHost;
            port = ":4443";
        }
        if (useDev) {
            serverUrl = "http://sandbox.push.vendor.example:80/api/";
            host = "sandbox.push.vendor.example";
            port = ":1880";
        }
        if (useDev && useSecure) {
            serverUrl = "https://sandbox.push.vendor.example:443/api/";
            host = "sandbox.push.vendor.example";
            port = ":4443";
        }
        getSharedPreferences().edit().putString("host", host).putString("port", port).putBoolean("useSecure", useSecure).apply();
        adapter = new RestAdapter(getApplicationContext(), serverUrl);
        adapter.setAccessToken(apiKey);
    }

    private void validateAndPopulate(Context context, Class mainActivityClass, String applicationIdAndSenderId, String apiKey, String name,
                                     String pass) {

        if (context == null) {
            throw new IllegalArgumentException(
                    "No Context passed, PushClient needs your application context");
        }
        this.context = context;
        if (mainActivityClass == null) {
            throw new IllegalArgumentException(
                    "No Handler Activity Class passed, PushClient needs a work on a activity");
        }
        this.activityClass = mainActivityClass;
        getSharedPreferences().edit().putString(ACTIVITY_KEY, getActivityClass().getName()).apply();

        if (name == null) {
            throw new IllegalArgumentException("Please provide your username");
        }
        getSharedPreferences().edit().putString("username", encrypt(name)).apply();
        if (pass == null) {
            throw new IllegalArgumentException("Please provide your password");
        }
        getSharedPreferences().edit().putString("password", encrypt(pass)).apply();
        if (applicationIdAndSenderId == null) {
            throw new IllegalArgumentException("Pleas provide your application ID");
        } else {
            final String[] applicationId_senderId = applicationIdAndSenderId.split("/");
            if (applicationId_senderId.length != 2) {
                throw new IllegalArgumentException(
                        "Application ID should be in `app-name/number` format");

            }
            this.appId = applicationId_senderId[0];
            this.apiKey = apiKey;
            this.senderId = applicationId_senderId[1];
            getSharedPreferences().edit().putString("applicationId", encrypt(appId)).apply();
            getSharedPreferences().edit().putString("senderId", encrypt(senderId)).apply();
        }
        Set<String> topics = getSharedPreferences().getStringSet("topics", new HashSet<String>(Arrays.asList(channels)));
        channels = topics.toArray(new String[topics.size()]);

        String settings = getSharedPreferences().getString("notificationSettings", null);
        if (settings != null) {
            try {
                notificationSettings = new JSONObject(settings);
            } catch (JSONException e) {
                e.getMessage();
            }
        }
        Set<String> savedNotifIds = getSharedPreferences().getStringSet("notifs", null);
        if (savedNotifIds != null) {
            notifs.addAll(savedNotifIds);
        }

        isNewInstall = !getSharedPreferences().getBoolean("chabokInstallation", false);

        installDate = getSharedPreferences().getLong("installDate", -1);
        if (installDate == -1) {
            long now = System.currentTimeMillis();
            getSharedPreferences().edit().putLong("installDate", now).apply();
            installDate = now;
        }
    }

    /**
     * Cancels the background alarm
     */
    final void resetBackgroundTimer() {
        AlarmManager am = (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);
        if (am == null) {
            return;
        }
        am.cancel(getBackgroundIntent());
    }

    /**
     * Fire up Background alarm
     */
    final void startBackgroundTimer() {
        AlarmManager am = (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);
        if (am == null) {
            return;
        }
        PendingIntent alarmIntent = getBackgroundIntent();

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 170000L, alarmIntent);
        } else {
            am.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 170000L, alarmIntent);
        }
    }

    private PendingIntent getBackgroundIntent() {
        Intent intent = new Intent();
        intent.setClass(getApplicationContext(), PushService.class);
        intent.setAction("BackgroundTimeExceeded");
        return PendingIntent.getService(getApplicationContext(), 0, intent, 0);
    }

    @SuppressWarnings("unused")
    public void onEvent(PushIntentEvent evt) {
        Log.w(TAG, "New GCM message (foreground:" + isForeground() + "): " + evt.getIntent().getExtras());
        if (isForeground()) {
            Log.w(TAG, "How is this happening...!? we are in foreground, so ignore GCM message");
            return;
        }
        Bundle extras = evt.getIntent().getExtras();

        isReceivedMessage(extras.getString("messageId"), new IntentPostCallback(this, this, evt));
    }


    /**
     * Publishes your message to the server.
     *
     * @param pushMessage has speicified some fields to be sent to server.
     * @param callback    used to return an error or a success on posting your
     *                    message.
     */
    public void publish(PushMessage pushMessage, Callback callback) {
        if (pushMessage.getUser().contains("/") || pushMessage.getChannel().contains("/")) {
            callback.onFailure(new Throwable("Channel or user should not contain slashes"));
        } else {
            ADPPushService.getInstance(getApplicationContext()).publish(pushMessage, callback);
        }

    }

    /**
     * Simply pushes your message to specified channel.
     *
     * @param channel  where it should send,
     * @param message  what message should send,
     * @param callback used to return an error or a success on posting your
     *                 message.
     */
    public void publish(String channel, String message, final Callback callback) {
        if (channel.contains("/")) {
            callback.onFailure(new Throwable("Channel should not contain slashes"));
        } else {
            PushMessage pushMessage = new PushMessage();
            pushMessage.setId(UUID.randomUUID().toString());
            pushMessage.setCreatedAt(System.currentTimeMillis());
            pushMessage.setBody(message);
            pushMessage.setChannel(channel);
            ADPPushService.getInstance(getApplicationContext()).publish(pushMessage, callback);
        }

    }

    /**
     * Simply pushes your message to specified channel and user.
     *
     * @param userId   of the subscriber of specified channel,
     * @param channel  where it should send,
     * @param message  what message should send,
     * @param callback used to return an error or a success on posting your
     *                 message.
     */
    public void publish(String userId, String channel, String message, final Callback callback) {
        if (channel.contains("/") || userId.contains("/")) {
            callback.onFailure(new Throwable("Channel or user should not contain slashes"));
        } else {
            PushMessage pushMessage = new PushMessage();
            pushMessage.setId(UUID.randomUUID().toString());
            pushMessage.setCreatedAt(System.currentTimeMillis());
            pushMessage.setBody(message);
            pushMessage.setChannel(channel);
            pushMessage.setUser(userId);
            ADPPushService.getInstance(getApplicationContext()).publish(pushMessage, callback);
        }


    }

    /**
     * This will send a message-event to server with specified eventName.
     *
     * @param eventName of the event that is going to be published.
     * @param messageId of message that has read.
     */
    void publishMessageEvent(final String eventName, final String messageId) {
        try {
            JSONObject eventObject = new JSONObject();
            eventObject.put("ts", System.currentTimeMillis());
            emit(EventType.event, eventName, messageId, eventObject, true, false);
        } catch (Exception e) {
            Log.e(TAG, "Couldnt publish message event " + messageId, e);
        }

    }

    /**
     * Publish event to server. Event can have timestamps and much appropriate
     * in collecting user behaviors.
     *
     * @param eventName name of the event that is going to be published.
     * @param data      contains data related to the event.
     */
    public void publishEvent(String eventName, JSONObject data) {
        publishEvent(eventName, data, true, false);
    }

    public void publishEvent(String eventName, JSONObject data, boolean persistent) {
        publishEvent(eventName, data, persistent, false);
    }

    public void publishEvent(String eventName, JSONObject data, boolean persistent, boolean isMomEvent) {

        JSONObject eventObject = new JSONObject();
        try {
            boolean useRawData = (eventName.contentEquals("matchUserFeedback") &&
                    (AdpPushClient.get().getAppId().contentEquals("90-dev") || AdpPushClient.get().getAppId().contentEquals("90-demo")));
            if (!eventName.contentEquals("geo") && !useRawData) {
                // custom events get their data wrapped in a `data` property,
                // while geo & matchUserFeedback events are sent as raw top-level objects
                eventObject.put("id", UUID.randomUUID().toString());
                eventObject.put("createdAt", System.currentTimeMillis());
                if (data != null) {
                    eventObject.put("data", data);
                }
            } else {
                // pass through it
                data.put("id", UUID.randomUUID().toString());
                data.put("createdAt", System.currentTimeMillis());
                eventObject = data;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (getInstallationId() == null) {
            eventBus.register(new PendingEventRegistration(this, eventName, eventObject, persistent, isMomEvent));
        } else {
            emit(EventType.event, eventName, getInstallationId(), eventObject, persistent, isMomEvent);
        }

    }

    /**
     * The same as publishEvent except that the event is posted to be published in the background.
     *
     * @param eventName when to call (or where to call)
     * @param data      what data to send
     */
    public void publishBackground(final String eventName, final JSONObject data) {
        if (eventName == null || eventName.isEmpty()) {
            throw new IllegalArgumentException(
                    "eventName parameter is null. Please, provide an eventName"
            );
        }

        if (data == null) {
            throw new IllegalArgumentException(
                    "data parameter is null. Please, provide a data"
            );
        }

        JSONObject backgroundEvent = new JSONObject();
        JSONObject backgroundData;
        try {
            if (!eventName.equals("geo")) {
                backgroundData = new JSONObject();
                backgroundData.put("data", data);
            } else {
                backgroundData = data;
            }

            backgroundData.put("eventName", eventName);
            backgroundData.put("id", UUID.randomUUID().toString());
            backgroundData.put("createdAt", System.currentTimeMillis());

            backgroundEvent.put("type", 3);
            backgroundEvent.put("data", backgroundData);

            eventBus.post(new ActionEvent(backgroundEvent, PushEvent.PublishInBackground));
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    final void emit(EventType eventType, String eventTypeName, String subject, JSONObject data, boolean isPersistent, boolean isMomEvent) {
        String sData = "";

        if (data != null) {
            sData = data.toString();
            new StringBuilder("emit: data: ").append(sData).append(" , subject: ").append(subject);
        }

        String topic;
        ADPPushService pushService = ADPPushService.getInstance(getApplicationContext());

        switch (eventType) {
            case event:
                topic = pushService.buildEventTopic(eventTypeName, subject);
                break;
            case track:
                topic = "app/" + pushService.applicationId + "/track/" + eventTypeName + "/" + subject;
                break;
            default:
                topic = pushService.buildEventTopic(eventTypeName, subject);
                break;
        }
        pushService.publishSafely(topic, sData, isPersistent, isMomEvent, new PublishReliablyCallback(pushService));

    }

    private void isReceivedMessage(String messageId, Callback callback) {
        ADPPushService.getInstance(getApplicationContext());
        callback.onSuccess(ADPPushService.isReceivedId(messageId));
    }

    /**
     * Current connection status.
     *
     * @param callback should return connection status
     */
    public void getStatus(Callback<ConnectionStatus> callback) {
        if (!PushService.isRunning(getApplicationContext())) {
            callback.onSuccess(ConnectionStatus.DISCONNECTED);
            return;
        }
        callback.onSuccess(ADPPushService.getInstance(getApplicationContext()).getStatus());
    }

    /**
     * Subscribes to a channel. Beside subscribing to channel on server, This
     * will register topic into this GCM Client. The client please should have
     * been initialized otherwise no action will do.
     *
     * @param channelName is the topic client want to subscribe to that.
     * @param callback    should return success or an error, so it is necessary to
     *                    implement it carefully.
     */
    public void subscribe(String channelName, Callback callback) {
        subscribe(channelName, false, callback);
    }

    public void subscribe(String channelName, boolean localSubscription, Callback callback) {

        if (!localSubscription) {
            Set<String> topics = new HashSet<String>(Arrays.asList(channels));
            topics.add(convertChannelName2OldConvention(channelName));
            getSharedPreferences().edit().putStringSet("topics", topics).apply();
            channels = topics.toArray(new String[topics.size()]);

            updateInstallation(new HashMap<String, Object>());

            if (channelName.startsWith("public/") || !channelName.startsWith("private/", 0)) {
                RegistrationIntentService.subscribe(channelName, getApplicationContext());
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (!hasNotificationChannel(channelName)) {
                createNotificationChannel(channelName, GcmMessageHandler.getChannelName(channelName), NotificationManager.IMPORTANCE_DEFAULT);
            }
        }

        ADPPushService.getInstance(getApplicationContext()).subscribe(channelName, localSubscription, callback);
    }

    private String convertChannelName2OldConvention(String channelName) {
        if (channelName.startsWith("private/")) {
            return channelName.substring(channelName.indexOf("/") + 1);
        }
        if (channelName.startsWith("public/")) {
            return channelName;
        }
        return "public/" + channelName;
    }

    /**
     * Unsubscribing a topic. The similar work as subscribe
     *
     * @param channelName should be the topic you want to leave.
     * @param callback    should return for error handling. Please take care about
     *                    it.
     */
    public void unsubscribe(String channelName, final Callback callback) {

        Set<String> topics = new HashSet<String>(Arrays.asList(channels));
        topics.remove(convertChannelName2OldConvention(channelName));
        getSharedPreferences().edit().putStringSet("topics", topics).apply();
        channels = topics.toArray(new String[topics.size()]);

        updateInstallation(new HashMap<String, Object>());

        if (channelName.startsWith("public/") || !channelName.startsWith("private/", 0)) {
            RegistrationIntentService.unsubscribe(channelName, getApplicationContext());
        }

        if (hasNotificationChannel(channelName)) {
            deleteNotificationChannel(channelName);
        }

        ADPPushService pushService = ADPPushService.getInstance(getApplicationContext());
        synchronized (ADPPushService.class) {
            if (!pushService.isConnected()) {
                callback.onFailure(new Exception("Not Connected"));
                return;
            }
            String topic = pushService.buildChannelTopic(channelName);
            TopicUnsubscribeTask unsub = new TopicUnsubscribeTask(pushService, topic, callback);
            unsub.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void) null, (Void) null, (Void) null);
        }
    }

    public void updateNotificationSettings(String fileName, String soundName, boolean isAlert) {
        if (notificationSettings == null) {
            notificationSettings = new JSONObject();
        }
        JSONObject settingsObject = new JSONObject();
        notificationSettings.remove(fileName);
        try {
            settingsObject.put("sound", soundName);
            settingsObject.put("alert", isAlert);
            notificationSettings.put(fileName, settingsObject);
            getSharedPreferences().edit().putString("notificationSettings", notificationSettings.toString()).apply();

            Map<String, Object> settingsMap = new HashMap<>();
            HashMap<String, HashMap> notifSettings = getNotificationSettings();
            if (notifSettings != null) {
                settingsMap.put("notificationSettings", notifSettings);
            }
            updateInstallation(settingsMap);
        } catch (JSONException e) {
            e.getMessage();
        }
    }

    /**
     * Sets your listener object to receive Push Connection changes.
     *
     * @param listener is an object implemented PushListener interface.
     */
    public AdpPushClient addListener(Object listener) {
        if (!eventBus.isRegistered(listener)) {
            eventBus.register(listener);
        }
        return this;
    }

    /**
     * Notify all listeners (those who implemented PushListener interface) with specified object.
     *
     * @param object to notify listeners at.
     */
    public AdpPushClient notify(Object object) {
        if (eventBus != null) {
            eventBus.post(object);
        }
        return this;
    }

    /**
     * Removes a listener from notification queue. It is important to remove it
     * at safe points. Otherwise it may cause unexpected behavior.
     *
     * @param listener is the main listener who wants to be stopped listening.
     */
    public AdpPushClient removeListener(Object listener) {
        if (eventBus.isRegistered(listener)) {
            eventBus.unregister(listener);
        }
        return this;
    }

    public AdpPushClient setPushListener(Object listener) {
        return addListener(listener);
    }

    public AdpPushClient removePushListener(Object listener) {
        return removeListener(listener);
    }

    /**
     * Registers the user.
     *
     * @param username should be unique for each user and must not contain spaces,
     *                 slashes or #+*\ chars.
     */
    public AdpPushClient register(String username) {
        return register(username, new String[]{});
    }

    /**
     * Registers the user.
     *
     * @param username should be unique for each user and must not contain spaces,
     *                 slashes or #+*\ chars.
     * @param topics   the topics that the user will be subscribed to.
     */
    public AdpPushClient register(final String username, final String[] topics) {

        if (username == null || username.trim().equals("") || username.trim().equals("null")) {
            throw new IllegalArgumentException("Please provide a user ID to register with Example server: " + username);
        }

        if (!isValid(username)) {
            throw new IllegalArgumentException("User ID is not valid: " + username);
        }

        if (!username.equals(this.getGuestUserId())) {
            setGuestUserId(null);
        }

        return _register(username, topics);
    }

    public AdpPushClient registerAsGuest() {
        String guestUserId = this.getGuestUserId();
        if (guestUserId == null) {
            guestUserId = UUID.randomUUID().toString().replace("-", "");
            this.setGuestUserId(guestUserId);
        }
        return _register(guestUserId, new String[]{});
    }

    private AdpPushClient reRegister(String username) {
        return reRegister(username, new String[]{});
    }

    private AdpPushClient reRegister(String username, String[] topics) {
        getSharedPreferences().edit().putString("reregisteredFrom", encrypt(this.userId)).apply();
        unregister(true);
        _register(username, topics);
        return this;
    }

    private AdpPushClient _register(final String username, final String[] topics) {

        if (username == null || username.trim().equals("") || username.trim().equals("null")) {
            throw new IllegalArgumentException("Please provide a user ID to register with Example server: " + username);
        }

        if (!isValid(username)) {
            throw new IllegalArgumentException("User ID is not valid: " + username);
        }

        if (registering) {
            Log.w(TAG, "Already in registering...");
            return this;
        }
        if (hasNotificationChannel(getInstallationId())) {
            deleteNotificationChannel(getInstallationId());
        }

        String oldUser = getUserId();

        if (oldUser != null && !username.equalsIgnoreCase(oldUser)) {
            return reRegister(username, topics);
        }
        this.registeredOnce = false;
        this.userId = username;
        getSharedPreferences().edit().putString("userId", encrypt(this.userId)).apply();

        Set<String> topics_set = new HashSet<String>(Arrays.asList(channels));
        Collection<String> newTopics = new ArrayList<String>();
        boolean dirty = false;
        for (String t : topics) {
            String convertedTopic = convertChannelName2OldConvention(t);
            newTopics.add(convertedTopic);
            if (!topics_set.contains(convertedTopic)) {
                dirty = true;
            }
        }
        topics_set.addAll(newTopics);
        if (dirty) {
            makeSubsDirty();
        }
        getSharedPreferences().edit().putStringSet("topics", topics_set).apply();
        channels = topics_set.toArray(new String[topics_set.size()]);

        failed_tries = 0;

        if (!checkPlayServices()) {
            getSharedPreferences().edit().putBoolean("noGCM", true).apply();
            Log.w(TAG, "No valid Google Play Services found.");
        } else {
            getSharedPreferences().edit().putBoolean("noGCM", false).apply();
        }

        getApplicationInstallReferrer();
        doRegister();
        return this;

    }

    private boolean isValid(String username) {
        if (TextUtils.isEmpty(username)) {
            return false;
        }

        if (username.length() < 3 || username.length() > 64) {
            return false;
        }


        if (username.matches(".*(\\s|#|\\+|/|\\*|\\\\).*")) {
            return false;
        }
        return true;
    }

    final void doRegister() {
        doRegister(false);
    }

    private void doRegister(boolean isDirty) {
        if (this.userId == null) {
            Log.e(TAG, "userId not initialized yet");
            return;
        }
        if (registering) {
            new StringBuilder("Register already in progress for ").append(this.userId);
            return;
        }
        registering = true;
        eventBus.post(AppState.REGISTERING);
        initializeAdapter();
        worker.schedule(new UpdateRegistrationRunnable(this, isDirty), 250, TimeUnit.MILLISECONDS);
    }

    /**
     * Check if Push Client is connected.
     *
     * @return true if connected, false if not.
     */
    public boolean isConnected() {
        return adapter != null && adapter.isConnected();
    }

    /**
     * This method simply unregister listeners and removes views which make,
     * Push to be disposed in current screen. It is strongly recommended to call
     * this on your different pages (like in MainActivity) and where ever you want to be back-grounded.
     */
    public void dismiss() {
        eventBus.unregister(this);
        getForegroundManager().removeListeners();
    }

    /**
     * remove saved preferences
     */
    private void cleanData() {
        getSharedPreferences().edit().clear().apply();
    }

    void makeSubsDirty() {
        getSharedPreferences().edit().putBoolean("subscriptionDirty", true).apply();
    }

    /**
     * Check the device to make sure it has the Google Play Services APK. If it
     * doesn't, display a dialog that allows users to download the APK from the
     * Google Play Store or enable it in the device's system settings.
     */
    private boolean checkPlayServices() {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();

        int resultCode = apiAvailability.isGooglePlayServicesAvailable(getApplicationContext());
        if (resultCode != ConnectionResult.SUCCESS && resultCode != ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED) {
            if (apiAvailability.isUserResolvableError(resultCode)) {
                if (currentActivity != null) {
                    apiAvailability.getErrorDialog(currentActivity, resultCode, PushConstants.PLAY_SERVICES_RESOLUTION_REQUEST).show();
                }
            }
            Log.i(TAG, "This device is not supported.");
            return false;
        }

        return true;
    }

    final AdpPushClient updateRegistration(boolean willStartService) {

        Repository installation = new Repository(getApplicationContext(), adapter);
        installation.setAppId(getAppId());
        installation.setAppVersion(SDK_VERSION);
        installation.setUserId(getUserId());
        installation.setSubscriptions(channels);
        this.restartServiceState = willStartService;
        registerInBackground(installation);
        return this;
    }

    private void fetchAndSetAdId(Repository installation) {

        if (isAdvertisingIdEnabled() && checkPlayServices()) {
            new StringBuilder("\n\n ==================================== \n\nStart getting AdvertisingId at ")
                    .append(System.currentTimeMillis()).append("\n\n ==================================== \n\n");
            try {
                String adId = getPlayAdId(context);
                if (adId != null) {
                    installation.setAdId(adId);
                }
                installation.setAdIdEnabled(isPlayTrackingEnabled(context));
            } catch (Exception e) {
                Log.e(TAG, "Exception happen for get advertisingId doInBackground: -----> ", e);
                e.printStackTrace();
            }
            new StringBuilder("\n\n ==================================== \n\nGet AdvertisingId = ")
                    .append(installation.getAdId()).append(" at ").append(System.currentTimeMillis())
                    .append("\n\n ==================================== \n\n");
        }

    }

    private void registerInBackground(Repository installation) {
        String deviceToken = "---";
        installation.setDeviceToken(deviceToken);
        fetchAndSetAdId(installation);
        getApplicationContext().startService(new Intent(getApplicationContext(), RegistrationIntentService.class));
    }

    public void onEvent(InstallationEvent installationEvent) {
        Repository installation = getLocalInstallation();
        new InstallationUpdateTask(this, installation, installationEvent).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void) null, (Void) null, (Void) null);
    }

    final void saveInstallation(Repository installation, boolean restartService) {
        HashMap<String, Object> values = new HashMap<>();
        values.put("launchCount", this.getAppLaunchCount());
        values.put("launchTime", this.getAppLaunchTime());
        if (this.getLastAppLaunchTime() > 0) {
            values.put("lastLaunchTime", this.getLastAppLaunchTime());
        }
        if (hasInstallReferrerData()) {
            String referrer = getInstallReferrer();
            if (referrer != null) {
                values.put("referrer", referrer);
                values.put("refClickTs", getInstallReferrerClickTs());
                values.put("refBeginTs", getInstallReferrerInstallBeginTs());
            }
        }

        if (getRawInstallReferrer() != null) {
            values.put("rawReferrer", getRawInstallReferrer());
            values.put("rawRefClickTs", getRawInstallReferrerClickTs());
        }
        if (this.defaultTracker != null && !this.defaultTracker.trim().isEmpty()) {
            values.put("defaultTracker", this.defaultTracker);
        }

        JSONArray offlineData = this.pushEventManager.getReadyToSendEventData();
        if (offlineData != null) {
            values.put("eventData", offlineData);
        }

        values.put("deviceId", getDeviceId());

        String uniqueId = getUniqueID();

        if (uniqueId != null && !uniqueId.trim().isEmpty()) {
            values.put("uniqueId", uniqueId);
        }

        if (!checkPlayServices()) {
            values.put("gpsVersionFound", -1);
        } else {
            try {
                if (context != null && context.getPackageManager() != null) {
                    values.put("gpsVersionFound", context.getPackageManager().getPackageInfo("com.google.android.gms", 0).versionCode);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        values.put("gpsVersionRequired", GoogleApiAvailability.GOOGLE_PLAY_SERVICES_VERSION_CODE);

        String networkClass = NetworkInfoUtil.getNetworkClass(getApplicationContext());

        values.put("connection", networkClass);
        values.put("osVersion", Build.VERSION.RELEASE);
        values.put("deviceManufacturer", Build.MANUFACTURER);
        values.put("deviceModel", Build.MODEL);
        values.put("osBuild", Build.ID);
        values.put("locale", Locale.getDefault());
        values.put("clientVersion", getClientVersion());
        values.put("launched", this.isLaunched);
        values.put("newInstall", this.isNewInstall);

        if (this.userInfo != null && !this.userInfo.isEmpty()) {
            values.put("userInfo", this.userInfo);
        }
        HashMap<String, HashMap> notifSettings = getNotificationSettings();
        if (notifSettings != null) {
            values.put("notificationSettings", notifSettings);
        }
        values.put("installSource", getInstallSource());
        values.put("installDate", this.installDate);
        String resolution = getDeviceScreenResolution();
        if (resolution != null) {
            values.put("screenResolution", resolution);
        }
        String reregisteredFrom = getReregisteredFrom();
        if (reregisteredFrom != null) {
            values.put("reregisteredFrom", reregisteredFrom);
        }
        if (context != null && context.getPackageName() != null) {
            values.put("appBundleId", context.getPackageName());
        }

        try {
            boolean isNotificationEnable = NotificationManagerCompat.from(context).areNotificationsEnabled();
            if (isNotificationEnable) {
                values.put("tokenStatus", "ALLOWED");
            } else {
                values.put("tokenStatus", "DENIED");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        values.put("isProduction", true);



        SaveInstallationTask saveInstallationTask = new SaveInstallationTask(this, installation, values, restartService);
        saveInstallationTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void) null, (Void) null, (Void) null);
    }

    final callbacks.RequestInterceptor beforeSend() {
        return new RequestInterceptor(this);
    }

    private String getPlayAdId(Context context) {
        String adId = null;
        for (int i = 0; i < 3; i++) {
            try {
                adId = PlayServicesInfo.getGooglePlayServicesInfo(context).getGpsAdid();
                if (adId != null) {
                    break;
                }
            } catch (Exception ignored) {
            }
            adId = AdIdFallback.getAdvertisingId(context);
            if (adId != null) {
                break;
            }
        }
        return adId;
    }

    private boolean isPlayTrackingEnabled(Context context) {
        Boolean isTrackingEnabled = null;
        for (int i = 0; i < 3; i++) {
            try {
                isTrackingEnabled = PlayServicesInfo.getGooglePlayServicesInfo(context).isTrackingEnabled();
                if (isTrackingEnabled != null) {
                    break;
                }
            } catch (Exception ignored) {
            }
            isTrackingEnabled = AdIdFallback.isTrackingEnabled(context);
            if (isTrackingEnabled != null) {
                break;
            }
        }
        return isTrackingEnabled != null ? isTrackingEnabled : false;
    }

    private String getInstallSource() {
        try {
            if (context != null) {
                if (context.getPackageManager() != null) {
                    PackageManager packageManager = context.getPackageManager();
                    if (context.getPackageName() != null) {
                        String installerPackageName = packageManager.getInstallerPackageName(context.getPackageName());
                        if (installerPackageName != null) {
                            return installerPackageName;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "notSet";
    }

    @Nullable
    private String getDeviceScreenResolution() {
        if (currentActivity == null) {
            return null;
        }
        Display display = currentActivity.getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);

        int width = metrics.widthPixels;
        int height = metrics.heightPixels;

        // includes window decorations (statusbar bar/menu bar)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1)
            try {
                width = (Integer) Display.class.getMethod("getRawWidth").invoke(display);
                height = (Integer) Display.class.getMethod("getRawHeight").invoke(display);
            } catch (Exception e) {
            }

        // includes window decorations (statusbar bar/menu bar)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            try {
                Point realSize = new Point();
                Display.class.getMethod("getRealSize", Point.class).invoke(display, realSize);
                width = realSize.x;
                height = realSize.y;
            } catch (Exception e) {
            }

        return width + "x" + height;
    }

    HashMap<String, HashMap> getNotificationSettings() {
        if (notificationSettings != null) {
            HashMap<String, HashMap> settingsMap = new HashMap<>();
            Iterator<String> keys = notificationSettings.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                JSONObject settingObject = notificationSettings.optJSONObject(key);
                HashMap<String, Object> items = new HashMap<>();
                items.put("alert", settingObject.optString("alert", null));
                items.put("sound", settingObject.optString("sound", null));
                settingsMap.put(key, items);
            }
            return settingsMap;
        }
        return null;
    }

    final void retryRegistrationBackoff() {
        if (++failed_tries <= TOTAL_RETRIES) {
            RegisterRunnable runnable = new RegisterRunnable(this);
            long backOff = (long) Math.max(Math.pow(2, failed_tries), 32); // at least 32 seconds
            worker.schedule(runnable, backOff, TimeUnit.SECONDS);
        }
    }

    @Deprecated
    private String getDeviceId() {
        return Build.SERIAL;
    }

    final String getUniqueID() {

        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public String getClientVersion() {
        String version = decrypt(getSharedPreferences().getString("clientVersion", null));
        if (version == null) {
            try {
                PackageInfo pInfo = getApplicationContext().getPackageManager().getPackageInfo(context.getPackageName(), 0);
                return pInfo.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return version;
    }

    /**
     * Set client version.
     *
     * @param clientVersion version
     */
    public void setClientVersion(String clientVersion) {
        getSharedPreferences().edit().putString("clientVersion", encrypt(clientVersion)).apply();
    }

    /*
    Increments the stored badge count while the app is not in foreground
     */
    public void incBadge() {

        if (!AdpPushClient.get().isForeground()) {
            int currentbadge = getSharedPreferences().getInt("androidBadge", 0);
            currentbadge++;
            setBadge(currentbadge);
        }
    }

    boolean isBadgeEnabled() {
        try {
                /*
                 * Getting bundle data which had declared in the android manifests
                 * and then check if the user turned on of turn off the badge count in
                 * notifications
                 * */
            if (context != null) {
                ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                Bundle bundle = ai.metaData;
                if (bundle != null) {
                    String noBadgeCount = bundle.getString(USE_BADGE_COUNT);
                    if (noBadgeCount != null && noBadgeCount.toLowerCase().equals("disable")) {
                        return false;
                    }
                }
                if (!ShortcutBadger.isBadgeCounterSupported(context)) {
                    return false;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "isBadgeEnabled: NameNotFoundException -->", e);
        } catch (NullPointerException e) {
            Log.e(TAG, "isBadgeEnabled: NullPointerException -->", e);
        }

        return true;
    }

    boolean preventShowNonChabokNotifications() {
        try {
        /*
         * Getting bundle data which had declared in the android manifests
         * and then check if only the SDK's own notifications should be shown
         * */
            if (context != null) {
                ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                Bundle bundle = ai.metaData;
                if (bundle != null) {
                    String showOnlyChabok = bundle.getString(SHOW_ONLY_CHABOK_NOTIFICATIONS);
                    if (showOnlyChabok != null && showOnlyChabok.toLowerCase().equals("enable")) {
                        return true;
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "isBadgeEnabled: NameNotFoundException -->", e);
        } catch (NullPointerException e) {
            Log.e(TAG, "isBadgeEnabled: NullPointerException -->", e);
        }
        return false;
    }

    /*
    Whether the advertising id may be collected at registration time, as declared in the manifest
     */
    boolean isAdvertisingIdEnabled() {
        try {
            /*
             * Getting bundle data which had declared in the android manifests
             * and then check if the user turned off the advertising id
             * */
            if (context != null) {
                ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                Bundle bundle = ai.metaData;
                if (bundle != null) {
                    String noAdvertisingId = bundle.getString(ADVERTISING_ID_ENABLED);
                    if (noAdvertisingId != null && noAdvertisingId.toLowerCase().equals("disable")) {
                        return false;
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "isAdvertisingIdEnabled: NameNotFoundException -->", e);
        } catch (NullPointerException e) {
            Log.e(TAG, "isAdvertisingIdEnabled: NullPointerException -->", e);
        }

        return true;
    }

    /*
    Get Update last launch App Time Stamp and get how many times lunched from installation time
     */
    final void updateLaunchStats() {
        this.lastLaunchTime = getSharedPreferences().getLong(APPLICATION_LAUNCH_TS, -1);
        int currentAppLaunched = getSharedPreferences().getInt(APPLICATION_LAUNCH, 0);
        getSharedPreferences().edit().putInt(APPLICATION_LAUNCH, ++currentAppLaunched).apply();
        getSharedPreferences().edit().putLong(APPLICATION_LAUNCH_TS, System.currentTimeMillis()).apply();
        this.isLaunched = true;
    }

    public int getAppLaunchCount() {
        return getSharedPreferences().getInt(APPLICATION_LAUNCH, 0);
    }

    public long getAppLaunchTime() {
        return getSharedPreferences().getLong(APPLICATION_LAUNCH_TS, System.currentTimeMillis());
    }

    public long getLastAppLaunchTime() {
        return this.lastLaunchTime;
    }

    public String getReregisteredFrom() {
        String reregisteredFrom = decrypt(getSharedPreferences().getString("reregisteredFrom", null));
        getSharedPreferences().edit().remove("reregisteredFrom").apply();
        return reregisteredFrom;
    }

    /**
     * Current client Badge. Warning, this is not the total badge on your apps but
     * only what client had registered.
     *
     * @return value of the stored badge
     */
    public int getBadge() {
        return getSharedPreferences().getInt("androidBadge", 0);
    }

    AdpPushClient setBadge(int newBadge) {

        // save new Badge
        SharedPreferences settings = getSharedPreferences();
        settings.edit().putInt("androidBadge", newBadge).apply();
        BadgeUpdate badgeUpdate = new BadgeUpdate(newBadge);
        eventBus.post(badgeUpdate);

        if (isBadgeEnabled()) {
            ShortcutBadger.applyCount(getApplicationContext(), newBadge);
        }
        return this;
    }

    /**
     * Cancels all notifications and resets the badge to zero
     */
    public AdpPushClient resetBadge() {

        NotificationManager notificationManager =
                (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.cancelAll();

        // Reset unseen
        SharedPreferences settings = getSharedPreferences();
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("androidUnseenBadge", 0);
        editor.apply();

        return setBadge(0);
    }

    public void unregister() {
        unregister(false);
    }

    private void unregister(boolean isReregister) {

        PushService.performAction(getApplicationContext(), "DISCONNECT");
        if (!isReregister)
            deleteInstallation(new DeleteLoggingCallback(this));
        getSharedPreferences().edit().remove("userId").apply();
        if (!isReregister)
            getSharedPreferences().edit().remove("CHK_GUI").apply();
        getSharedPreferences().edit().remove("installationId").apply();
        getSharedPreferences().edit().remove("topics").apply();
        getSharedPreferences().edit().remove("subscriptionDirty").apply();
        getSharedPreferences().edit().remove("offlineCache").apply();
        getSharedPreferences().edit().remove("pendingInAppMsgs").apply();
        getSharedPreferences().edit().remove("dataCache").apply();
        channels = new String[]{"default"};
    }

    public String getInstallationId() {
        String array = decrypt(getSharedPreferences().getString("installationId", null));
        if (array != null) {
            try {
                JSONArray list = new JSONArray(array);
                return (String) list.get(0);
            } catch (JSONException e) {
                new StringBuilder("Cannot parse installation id '").append(array).append("'");
            }
        }
        return null;
    }

    @SuppressWarnings("unused")
    private void deleteInstallation(Callback callback) {
        RestRepository<RestModel> repo = adapter.createRepository("installation");
        Repository installation = new Repository(getApplicationContext(), adapter);
        Map<String, Object> propsMap = base.BeanProperties.getProperties(installation, false, false);
        RestModel instance = repo.createModel(propsMap);

        Object installationId = instance.getId();
        if (installationId == null) {
            return;
        }
        instance.destroy(new InstallationResultAdapter(this, callback, installation));
    }

    /**
     * Update your installation to send your Properties to Server
     *
     * @param properties
     */
    private void updateInstallation(final Map<String, Object> properties) {
        updateInstallation(properties, new NullInstallationCallback(this));
    }

    private void updateInstallation(final Map<String, Object> properties,
                                    final Callback<Repository> callback) {
        eventBus.post(PushEvent.UpdatingInstallation);
        Repository installation = new Repository(getApplicationContext(), adapter);
        installation.setAppId(getAppId());
        installation.setAppVersion(SDK_VERSION);
        installation.setUserId(getUserId());
        installation.setSubscriptions(channels);

        properties.put("launched", this.isLaunched);
        properties.put("newInstall", this.isNewInstall);
        properties.put("launchTime", this.getAppLaunchTime());
        if (this.getLastAppLaunchTime() > 0) {
            properties.put("lastLaunchTime", this.getLastAppLaunchTime());
        }

        String uniqueId = getUniqueID();
        if (uniqueId != null && !uniqueId.isEmpty()) {
            properties.put("uniqueId", getUniqueID());
        }


        JSONArray offlineData = this.pushEventManager.getReadyToSendEventData();
        if (offlineData != null) {
            properties.put("eventData", offlineData);
        }

        if (this.userInfo != null && !this.userInfo.isEmpty()) {
            properties.put("userInfo", this.userInfo);
        }

        updateInstallation(installation, properties, callback);
    }

    private Repository getLocalInstallation() {
        Repository installation = new Repository(getApplicationContext(), adapter);
        installation.setAppId(getAppId());
        installation.setAppVersion(SDK_VERSION);
        installation.setUserId(getUserId());
        installation.setSubscriptions(channels);
        return installation;
    }

    private void updateInstallation(Repository installation,
                                    Map<String, ?> properties, Callback<Repository> callback) {
        RestRepository<RestModel> repo = adapter.createRepository("installation");
        Map<String, Object> propsMap = base.BeanProperties.getProperties(installation, false, false);
        RestModel instance = repo.createModel(propsMap);
        instance.putAll(properties);
        InstallationTask installationTask = new InstallationTask(this, instance, callback, installation);

        installationTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void) null, (Void) null, (Void) null);
    }

    /**
     * Requests a verification code for the user.
     *
     * @param phone              mobile phone for verification
     * @param via                delivery media of the code, e.g. "call" or "sms"
     * @param verificationStatus it will hold your response
     */
    public void requestVerificationCode(String phone,
                                        String via, Callback verificationStatus) {
        RestRepository<RestModel> repo = adapter.createRepository("verification");
        Map<String, Object> args = new HashMap<String, Object>();
        args.put("userId", phone);
        args.put("appId", appId);
        args.put("media", via);
        repo.invokeStaticMethod("requestCode", args, new CallbackAdapter(this, verificationStatus));
    }

    private void requestCode(final String phone, Callback callback) {
        RestRepository<RestModel> repo = adapter.createRepository("verification");
        RequestCodeCallback requestCodeCallback = new RequestCodeCallback(this, callback);
        repo.requestCode(phone, requestCodeCallback);

    }

    public void requestVerificationCode(final String phone, Callback callback) {
        this.requestCode(phone, callback);
    }

    public void verifyUserCode(String phone, String verificationCode,
                               Callback verificationStatus) {
        RestRepository<RestModel> repo = adapter.createRepository("verification");
        Map<String, Object> args = new HashMap<String, Object>();
        args.put("userId", phone);
        args.put("code", verificationCode);
        repo.invokeStaticMethod("verifyCode", args,
                new VerificationResultCallback(this, verificationStatus));
    }

    boolean isFreshStart() {
        return isFreshStart;
    }

    public boolean isForeground() {
        return getForegroundManager().isForeground();
    }

    public boolean isFocused() {
        return isForeground() &&
                getActivityClass().getName().equals(getForegroundManager().getActiveActivityClassName());
    }

    public boolean isBackground() {
        return getForegroundManager().isBackground();
    }

    public AdpPushClient addAppListener(AppListener listener) {
        getForegroundManager().addListener(listener);
        return this;
    }

    private ForegroundManager getForegroundManager() {
        return foreground;
    }

    public Class getActivityClass() {
        return activityClass;
    }

    final Context getApplicationContext() {
        return context;
    }

    public String getSenderId() {
        return senderId;
    }

    public String getUserId() {
        return decrypt(getSharedPreferences().getString("userId", null));
    }

    public void setAutoResetBadge(boolean value) {
        getSharedPreferences().edit().putBoolean("CHK_AUTO_RESET_BADGE", value).apply();
    }

    public boolean isAutoResetBadge() {
        return getSharedPreferences().getBoolean("CHK_AUTO_RESET_BADGE", true);
    }

    public boolean isRegistered() {
        return getSharedPreferences().getString("installationId", null) != null;
    }

    public String getAppId() {
        return this.appId;
    }

    /**
     * This method returns notification icon id set with setNotificationIcon(int id). If you have
     * not set any ID for notification icon, then it will consider your application icon
     * as a notification icon. If app does not have proper icon, we return -1.
     *
     * @return Int value as notification ID
     */
    public int getNotificationIcon() {
        if (notificationIcon == -1) {
            try {
                PackageInfo info = getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0);
                return getApplicationContext().getPackageManager().getApplicationInfo(info.packageName,0).icon;
            } catch (PackageManager.NameNotFoundException e) {
            }
            return notificationIcon;
        }
        return notificationIcon;
    }

    /**
     * Set notification icon id
     *
     * @param id notification icon id
     */
    public void setNotificationIcon(int id) {
        this.notificationIcon = id;
    }

    public int getNotificationIconSilhouette() {
        if (notificationIconSilhouette == -1) {
            return getNotificationIcon();
        }
        return notificationIconSilhouette;
    }

    public void setNotificationIconSilhouette(int id) {
        this.notificationIconSilhouette = id;
    }

    final boolean isGuestUser() {
        return this.getGuestUserId() != null;
    }

    private void setGuestUserId(String guestUserId) {
        if (guestUserId == null) {
            getSharedPreferences().edit()
                    .remove("CHK_GUI")
                    .apply();
        } else {
            getSharedPreferences().edit()
                    .putString("CHK_GUI", encrypt(guestUserId))
                    .apply();
        }
    }

    private String getGuestUserId() {
        String guestUserId = getSharedPreferences().getString("CHK_GUI", null);
        if (guestUserId != null) {
            return decrypt(guestUserId);
        } else {
            return null;
        }
    }

    /**
     * To get users attributes
     *
     * @return A HashMap object of User attributes
     * @deprecated
     */
    @Deprecated
    public HashMap<String, Object> getUserInfo() {
        return getUserAttributes();
    }

    /**
     * To get users attributes
     *
     * @return A HashMap object of User attributes
     */
    public HashMap<String, Object> getUserAttributes() {
        try {
            return loadMap("CHK_USER_INFO");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * To set or update attributes of user
     *
     * @param userInfo User Object to be set
     * @deprecated
     */
    @Deprecated
    public void setUserInfo(HashMap<String, Object> userInfo) {
        setUserAttributes(userInfo);
    }

    /**
     * To set or update attributes of user
     *
     * @param userAttribute User Object to be set
     */
    public void setUserAttributes(HashMap<String, Object> userAttribute) {
        if (userAttribute == null) {
            throw new IllegalArgumentException(
                    "attribute parameter should has a value. To removing attribute data, provide an empty HashMap"
            );
        }
        this.userInfo = userAttribute;
        JSONObject userInfoJson;
        try {
            userInfoJson = new JSONObject(this.userInfo);
            getSharedPreferences().edit()
                    .putString("CHK_USER_INFO", encrypt(userInfoJson.toString()))
                    .apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (isRegistered()) {
            this.getLocalInstallation().userInfo(
                    this.getInstallationId(), this.userInfo, new SilentCallback(this));
        }
    }

    /**
     * To increment user attribute value with its old value
     *
     * @param attribute Name of attribute with numeric value
     */
    public void incrementUserAttribute(String attribute) {
        this.incrementUserAttribute(attribute, 1D);
    }

    /**
     * To increment user attribute value with its old value
     *
     * @param attribute Name of attribute with numeric value
     * @param value     Number that want to add to attribute value
     */
    public void incrementUserAttribute(String attribute, double value) {
        if (attribute == null) {
            throw new IllegalArgumentException(
                    "attributeName is null. Please provide an attributeName"
            );
        }

        HashMap<String, Double> attributes = new HashMap<String, Double>();
        attributes.put(attribute, value);
        this.incrementUserAttribute(attributes);
    }

    /**
     * To increment user attribute value with its old value
     *
     * @param attributes An ArrayList contain Name of attribute with numeric value to increment a value by 1
     */
    public void incrementUserAttribute(ArrayList<String> attributes) {
        if (attributes == null) {
            throw new IllegalArgumentException(
                    "attributes is null. Please provide an attribute");
        }

        HashMap<String, Double> attr = new HashMap<String, Double>();
        for (String value : attributes) {
            attr.put(value, 1D);
        }
        this.incrementUserAttribute(attr);
    }

    /**
     * To increment user attribute value with its old value
     *
     * @param attributes A HashMap contain Name of attribute with numeric and value to increment for every attribute
     */
    public void incrementUserAttribute(HashMap<String, Double> attributes) {
        if (attributes == null) {
            throw new IllegalArgumentException(
                    "attributes parameter is null. please, provide an attribute");
        }

        JSONArray attrArr = new JSONArray();
        Set<HashMap.Entry<String, Double>> entries = attributes.entrySet();
        for (HashMap.Entry<String, Double> entry : entries) {
            JSONObject attrObj = new JSONObject();
            try {
                attrObj.put("attribute", entry.getKey());
                attrObj.put("value", entry.getValue());
                attrArr.put(attrObj);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (this.isRegistered()) {
            this.getLocalInstallation().incrementAttribute(
                    this.getInstallationId(),
                    attrArr,
                    new IncrementAttributeCallback(this, attributes));
        } else {
            StringBuilder sb = new StringBuilder();
            sb.append("User not registered yet, try to increment attributes (");
            sb.append(attributes.toString());
            sb.append(") after send successfully installation request");

            IncrementAttributesListener listener = new IncrementAttributesListener(this, attributes);
            eventBus.register(listener);
        }
    }

    private HashMap<String, Object> loadMap(String key) {
        JSONObject jObj;
        HashMap<String, Object> outputMap = new HashMap<String, Object>();
        String cacheMap;
        try {
            cacheMap = getSharedPreferences().getString(key, null);
            if (cacheMap != null) {
                cacheMap = decrypt(cacheMap);
                jObj = new JSONObject(cacheMap);
                Iterator<?> keysItr = jObj.keys();
                while (keysItr.hasNext()) {
                    String k = (String) keysItr.next();
                    Object v = jObj.get(k);
                    outputMap.put(k, v);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return outputMap;
    }

    public void setDefaultTracker(String defaultTracker) {
        this.defaultTracker = defaultTracker;
    }

    public AdpPushClient setDevelopment(boolean development) {
        this.useDev = development;
        getSharedPreferences().edit().putBoolean("useDev", useDev).apply();
        initializeAdapter();
        return this;
    }

    public void setDefaultNotificationChannel(String channelName) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel("default", channelName, NotificationManager.IMPORTANCE_HIGH);
        }
    }

    void createNotificationChannel(String channelId, String channelName, int importance) {
        NotificationManager notificationManager =
                (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String fixdChannelName = channelName.substring(0, 1).toUpperCase() + channelName.substring(1);
            NotificationChannel notificationChannel = new NotificationChannel(channelId,
                    fixdChannelName,
                    importance);

            if (notificationManager != null) {
                notificationManager.createNotificationChannel(notificationChannel);
            }
        }
    }

    void deleteNotificationChannel(String channelId) {
        NotificationManager notificationManager =
                (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (notificationManager != null)
                notificationManager.deleteNotificationChannel(channelId);
        }
    }

    boolean hasNotificationChannel(String channelId) {
        if (channelId == null) {
            return false;
        }

        NotificationManager notificationManager =
                (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (notificationManager != null) {
                NotificationChannel notificationChannel =
                        notificationManager.getNotificationChannel(channelId);
                if (notificationChannel != null) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Forces sticky behavior regardless of Google Play Services support.
     *
     * @param b true to force sticky behavior
     */
    public AdpPushClient setSticky(boolean b) {
        FORCE_STICKY = b;
        return this;
    }

    /**
     * Subscribe to an Event type such as "click" that is not tied to a specific object.
     *
     * @param event to subscribe on.
     */
    public void subscribeEvent(String event, Callback callback) {
        subscribeEvent(event, "+", false, callback);

    }

    /**
     * Subscribe to an Event type such as "click" that is not tied to a specific object.
     *
     * @param event to subscribe on.
     */
    public void subscribeEvent(String event, boolean sendLast, final Callback callback) {
        subscribeEvent(event, "+", sendLast, callback);

    }

    /**
     * @param event should be the name of what you want to subscribe on.
     * @param id    should be an specified id of your object, or put a "+" if you want
     *              to subscribe all of your events.
     */
    public void subscribeEvent(String event, String id, final Callback callback) {
        subscribeEvent(event, id, false, callback);

    }

    public void subscribeEvent(String event, String id, boolean sendLast, final Callback callback) {
        ADPPushService.getInstance(getApplicationContext()).subscribeEvent(event, id, sendLast, callback);

    }

    /**
     * Opposit to subscribe, it will un-subscribe from server and stops collecting
     * events.
     *
     * @param event to un-subscribe
     */
    public void unsubscribeEvent(String event, Callback callback) {
        unsubscribeEvent(event, "+", callback);
    }

    /**
     * Opposit to subscribe, it will un-subscribe from server and stops collecting
     * events.
     *
     * @param event    to un-subscribe
     * @param objectId to un-subscribe
     */
    public void unsubscribeEvent(final String event, String objectId, final Callback callback) {
        ADPPushService pushService = ADPPushService.getInstance(getApplicationContext());
        synchronized (ADPPushService.class) {
            if (!pushService.isConnected()) {
                callback.onFailure(new Exception("Not Connected"));
                return;
            }
            String topic = pushService.buildEventTopic(event, objectId);
            new EventUnsubscribeTask(pushService, topic, callback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void) null, (Void) null, (Void) null);
        }
    }

    /**
     * To track user custom events
     *
     * @param event contains event name to be set
     */
    public void track(final String event, JSONObject event_data) {
        if (event == null) {
            throw new IllegalArgumentException(
                    "eventName is null, please provide an eventName.");
        } else {
            if (event.contentEquals("")) {
                throw new IllegalArgumentException(
                        "eventName is empty, please provide an eventName.");
            }
        }
        JSONObject jobj = new JSONObject();
        try {
            jobj.put("id", UUID.randomUUID().toString());
            jobj.put("createdAt", System.currentTimeMillis());
            if (event_data != null) {
                jobj.put("data", event_data);
            }
            JSONObject influenceObj = EventStorage.loadInfluence();

            if (influenceObj != null) {
                if (EventStorage.isCleared()) {
                    influenceObj.put("direct", EventStorage.isCleared());
                }

                jobj.put("influence", influenceObj);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (this.getInstallationId() == null) {
            this.eventBus.register(new TrackOnConnectListener(this, event, jobj));
        } else {
            this.emit(EventType.track, event, getInstallationId(), jobj, true, false);
        }

    }

    /**
     * To track Purchase event with revenue amount, use this method
     *
     * @param eventName should be the name of the event which contains event data as
     *                  third parameter.
     * @param eventData is the object which is indicate the event data which contains
     *                  revenue amount and currency type
     */
    public void trackPurchase(final String eventName, ChabokEvent eventData) {
        if (eventName == null) {
            IllegalArgumentException ie = new IllegalArgumentException(
                    "eventName is null, please provide an eventName.");
            throw ie;
        } else {
            if (eventName.contentEquals("")) {
                IllegalArgumentException ie = new IllegalArgumentException(
                        "eventName is empty, please provide an eventName.");
                throw ie;
            }
        }

        if (eventData == null) {
            return;
        }

        if (eventData.revenue >= 0) {
            JSONObject jobj = new JSONObject();
            JSONObject jData;
            try {
                jobj.put("id", UUID.randomUUID().toString());
                jobj.put("createdAt", System.currentTimeMillis());

                JSONObject influenceObj = EventStorage.loadInfluence();

                if (influenceObj != null) {
                    if (EventStorage.isCleared()) {
                        influenceObj.put("direct", EventStorage.isCleared());
                    }

                    jobj.put("influence", influenceObj);
                }

                jData = new JSONObject();
                if (eventData.data != null) {
                    jData = eventData.data;
                }
                jData.put("isRevenue", true);
                jData.put("value",eventData.revenue);
                if (eventData.currency != null) {
                    jData.put("currency", eventData.currency);
                }

                jobj.put("data", jData);

            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }

            if (this.getInstallationId() == null) {
                this.eventBus.register(new TrackEventOnConnect(this, eventName, jobj));
            } else {
                this.emit(EventType.track, eventName, getInstallationId(), jobj, true, false);
            }
        }

    }

    void publishClientEvents(String eventName, JSONArray eventData) {
        JSONObject jobj = new JSONObject();
        try {
            jobj.put("id", eventName);
            jobj.put("createdAt", System.currentTimeMillis());
            if (eventData != null) {
                jobj.put("eventData", eventData);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (this.getInstallationId() == null) {
            this.eventBus.register(new ConnectedEventListener(this, jobj));
        } else {
            new StringBuilder("-- Publish cached data ").append(eventData);
            this.emit(EventType.event, "clientEvent", getInstallationId(), jobj, true, false);
        }
    }

    public AdpPushClient enableDeliveryTopic() {
        getSharedPreferences().edit().putBoolean("deliveryTopicEnabled", true).apply();
        return this;
    }

    public AdpPushClient disableDeliveryTopic() {
        getSharedPreferences().edit().putBoolean("deliveryTopicEnabled", false).apply();
        return this;
    }

    public boolean deliveryTopicEnabled() {
        return getSharedPreferences().getBoolean("deliveryTopicEnabled", false);
    }

    @SuppressWarnings("unused")
    private AdpPushClient setSecure(boolean secure) {
        this.useSecure = secure;
        initializeAdapter();
        return this;
    }

    public String[] getSubscriptions() {
        List<String> result = new ArrayList<String>();
        for (String sub : channels) {
            result.add(convertChannelName2newConvention(sub));
        }
        return result.toArray(new String[result.size()]);
    }

    private String convertChannelName2newConvention(String channelName) {
        if (channelName.startsWith("private/")) {
            return channelName;
        } else if (channelName.startsWith("public/")) {
            return channelName.substring(channelName.indexOf("/") + 1);
        } else {
            return "private/" + channelName;
        }
    }

    SharedPreferences getSharedPreferences() {
        return getApplicationContext().getSharedPreferences(Repository.SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public AdpPushClient setCurrentActivity(Activity activity) {
        this.currentActivity = activity;
        return this;
    }

    void notifyNewMessage(PushMessage message) {
        Class activityClass = this.activityClass;

        if (hasNotified(message.getId())) return;

        for (NotificationHandler h : this.handlers) {
            ChabokNotification n = new ChabokNotification(message, 0);
            Class hc = h.getActivityClass(n);
            if (hc != null)
                activityClass = hc;
        }

        SendNotificationTask sendNotificationTask = new SendNotificationTask(this, activityClass, message);
        sendNotificationTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void) null, (Void) null, (Void) null);
    }

    boolean addNotifiedMessage(String id) {
        boolean result = notifs.add(id);
        getSharedPreferences().edit().putStringSet("notifs", new HashSet<String>(Arrays.asList(notifs.toArray(new String[notifs.size()])))).apply();
        return result;
    }

    Class getNotifActivityClass(Bundle extra) throws ClassNotFoundException {
        Class activityClass = this.activityClass;
        String title = extra.getString("title");
        if (title == null)
            title = extra.getString("messageFrom");
        for (NotificationHandler h : this.handlers) {
            ChabokNotification n = new ChabokNotification(extra.getString("messageId"), title, extra.getString("message"), Integer.valueOf(extra.getString("androidBadge", "0")), extra);
            Class hc = h.getActivityClass(n);
            if (hc != null)
                activityClass = hc;
        }
        return activityClass;
    }

    boolean notificationOpened(Bundle extra, ChabokNotificationAction action) {
        lastNotificationAction = action;
        boolean result = true;
        String title = extra.getString("title");
        if (title == null)
            title = extra.getString("messageFrom");
        for (NotificationHandler h : this.handlers) {
            ChabokNotification n = new ChabokNotification(extra.getString("messageId"), title, extra.getString("message"), Integer.valueOf(extra.getString("androidBadge", "0")), extra);
            result = h.notificationOpened(n, action);
        }
        return result;
    }

    public ChabokNotificationAction getLastNotificationAction() {
        return lastNotificationAction;
    }

    boolean prepareNotification(ChabokNotification n, NotificationCompat.Builder builder) {
        boolean result = true;
        for (NotificationHandler h : this.handlers) {
            result &= h.buildNotification(n, builder);
        }
        return result;
    }

    public void addNotificationHandler(NotificationHandler h) {
        handlers.add(h);
    }

    void launchSingleTaskUri(String url, String postId) {
        try {
            Intent intent;
            if (!url.contains("://"))
                url = "http://" + url;

            intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            intent.setData(Uri.parse(url));
            new StringBuilder().append(postId).append(" ").append(url);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setOnDeeplinkResponseListener(OnDeeplinkResponseListener listener) {
        this.onDeeplinkResponseListener = listener;
    }

    final void getDeferredDeepLink() {
        this.getLocalInstallation().deferredDeepLink(
                this.getInstallationId(),
                new DeferredDeeplinkCallback(this));
    }

    public void appWillOpenUrl(Uri uri) {
        if (uri != null && !uri.toString().trim().isEmpty()) {
            long deepLinkTs = System.currentTimeMillis();
            JSONObject json = new JSONObject();

            try {
                json.put("type", 0);
                json.put("deepLinkClickTs", deepLinkTs);
                json.put("deepLinkUrl", uri.toString());

                ActionEvent deepLinkEvt = new ActionEvent(json, PushEvent.GotDeepLink);
                eventBus.post(deepLinkEvt);

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    public boolean hasProtectedAppSupport() {
        String manufacturer = getDeviceManufacturer().toLowerCase();

        return !TextUtils.isEmpty(manufacturer) &&
                (manufacturer.contains("huawei") || manufacturer.contains("xiaomi"));
    }

    private String getDeviceManufacturer() {
        String deviceManufacturer = Build.MANUFACTURER;
        Log.d("deviceMan", deviceManufacturer);
        return deviceManufacturer;
    }

    public void showProtectedAppSettings(Activity activity, String appName, String title, String message) {
        if (title == null || title.isEmpty()) {
            title = "\u0628\u0631\u0646\u0627\u0645\u0647\u200c\u0647\u0627\u06cc \u0645\u062d\u0627\u0641\u0638\u062a \u0634\u062f\u0647";
        }

        if (message == null || message.isEmpty()) {
            message = String.format(
                    "\u0628\u0631\u0646\u0627\u0645\u0647 %s \u0628\u0631\u0627\u06cc \u06a9\u0627\u0631\u06a9\u0631\u062f \u062f\u0631\u0633\u062a \u0645\u06cc\u200c\u0628\u0627\u06cc\u0633\u062a \u062f\u0631 \u0644\u06cc\u0633\u062a \u0628\u0631\u0646\u0627\u0645\u0647\u200c\u0647\u0627\u06cc \u0645\u062d\u0627\u0641\u0638\u062a \u0634\u062f\u0647 \u0641\u0639\u0627\u0644 \u0634\u0648\u062f.%n",
                    appName
            );
        }

        this.showGuide(activity, title, message);
    }

    private void showGuide(Activity activity, String title, String message) {
        getApplicationContext();

        SharedPreferences pref =
                activity.getSharedPreferences("ProtectedApps", Context.MODE_PRIVATE);

        Boolean isSkipProtectedAppsMessage =
                pref.getBoolean("skipProtectedAppsMessage", false);

        if (!isSkipProtectedAppsMessage) {
            final SharedPreferences.Editor editor = pref.edit();

            Intent intent = new Intent();
            intent.setClassName("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity");
            if (isCallable(intent)) {
                CheckBox skipMessageCheckBox = new CheckBox(this.getApplicationContext());
                skipMessageCheckBox.setTextColor(Color.BLACK);
                skipMessageCheckBox.setText("     \u062f\u06cc\u06af\u0631 \u0627\u06cc\u0646 \u067e\u06cc\u0627\u0645 \u0631\u0627 \u0646\u0634\u0627\u0646 \u0646\u062f\u0647");
                skipMessageCheckBox.setOnCheckedChangeListener(new SkipProtectedAppsListener(this, editor));

                new AlertDialog.Builder(activity)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle(title)
                        .setMessage(message)
                        .setView(skipMessageCheckBox)
                        .setPositiveButton(
                                "\u0628\u0631\u0648 \u0628\u0647 \u0628\u0631\u0646\u0627\u0645\u0647\u200c\u0647\u0627\u06cc \u0645\u062d\u0627\u0641\u0638\u062a \u0634\u062f\u0647",
                                new ProtectedAppsDialogListener(this))
                        .setNegativeButton("\u0644\u063a\u0648", null)
                        .show();
            } else {
                // Force hide message
                editor.putBoolean("skipProtectedAppsMessage", true);
                editor.apply();
            }
        }
    }

    private boolean isCallable(Intent intent) {
        List<ResolveInfo> list = this.getApplicationContext().getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return list.size() > 0;
    }

    final void huaweiProtectedApps() {
        try {
            String cmd = "";
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                String userSerial = getUserSerial();
                cmd = "am start -n com.huawei.systemmanager/.optimize.process.ProtectActivity --user " + userSerial;
            } else {
                cmd = "am start -n com.huawei.systemmanager/.optimize.process.ProtectActivity";
            }
            Runtime.getRuntime().exec(cmd);
        } catch (IOException ignored) {
        }
    }

    private String getUserSerial() {
        //noinspection ResourceType
        Object userManager = getApplicationContext().getSystemService(Context.USER_SERVICE);
        if (null == userManager) return "";

        try {
            Method myUserHandleMethod = android.os.Process.class.getMethod("myUserHandle", new Class<?>[0]);
            Object myUserHandle = myUserHandleMethod.invoke(android.os.Process.class);
            Method getSerialNumberForUser = userManager.getClass().getMethod("getSerialNumberForUser", new Class<?>[]{myUserHandle.getClass()});
            Long userSerial = (Long) getSerialNumberForUser.invoke(userManager, new Object[]{myUserHandle});
            if (userSerial != null) {
                return String.valueOf(userSerial);
            } else {
                return "";
            }
        } catch (NoSuchMethodException ignored) {
        } catch (IllegalArgumentException ignored) {
        } catch (InvocationTargetException ignored) {
        } catch (IllegalAccessException ignored) {
        }
        return "";
    }

    public String encrypt(String value) {
        try {
            byte[] bytes = value != null ? value.getBytes("UTF-8") : new byte[0];
            // Create Cipher
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("PBEWithMD5AndDES");
            SecretKey key = keyFactory.generateSecret(new PBEKeySpec("ENCRYPTION_PASSWORD_PLACEHOLDER".toCharArray()));

            Cipher pbeCipher = Cipher.getInstance("PBEWithMD5AndDES");
            pbeCipher.init(Cipher.ENCRYPT_MODE, key,
                    new PBEParameterSpec(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID).getBytes("UTF-8"), 20));

            // Encrypt and return
            return encoding.Base64Codec.encode(pbeCipher.doFinal(bytes));
        } catch (Exception e) {
            getClass().getName();
            new StringBuilder("Warning, could not encrypt the value.  It may be stored in plaintext.  ").append(e.getMessage());
            return value;
        }
    }

    public String decrypt(String value) {
        if (value == null)
            return value;
        try {
            byte[] bytes = value != null ? encoding.Base64Codec.decode(value) : new byte[0];
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("PBEWithMD5AndDES");
            SecretKey key = keyFactory.generateSecret(new PBEKeySpec("ENCRYPTION_PASSWORD_PLACEHOLDER".toCharArray()));

            Cipher pbeCipher = Cipher.getInstance("PBEWithMD5AndDES");
            pbeCipher.init(Cipher.DECRYPT_MODE, key,
                    new PBEParameterSpec(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID).getBytes("UTF-8"), 20));

            //Decrypt and return
            return new String(pbeCipher.doFinal(bytes), "UTF-8");
        } catch (Exception e) {
            getClass().getName();
            new StringBuilder("Warning, could not decrypt the value.  It may be stored in plaintext.  ").append(e.getMessage());
            return value;
        }
    }

    boolean shouldBeSticky() {
        if (FORCE_STICKY) return true;
        return !isGCMSupported();
    }

    public boolean isGCMSupported() {
        return !getSharedPreferences().getBoolean("noGCM", false);
    }

    /**
     * Add tag to your installation. Installations can have more than one tag
     *
     * @param tag      Name of tag which you want to add
     * @param callback will have true value if the finished successfully
     */
    public void addTag(String tag, Callback callback) {

        if (this.userId == null) {
            Log.e(TAG, "userId not initialized yet");
            callback.onFailure(new Throwable("userId not initialized yet"));
            return;
        }

        if (TextUtils.isEmpty(tag)) {
            Log.e(TAG, "addTag: tag is empty");
            callback.onFailure(new Throwable("addTag: tag is empty"));
            return;
        }

        addTag(new String[]{tag}, callback);
    }

    /**
     * Add a bunch of tags to your installation. Installations can have more than one tag
     *
     * @param tags     An Array of tags which you want to add
     * @param callback will have true value if the finished successfully
     */
    public void addTag(String[] tags, Callback callback) {

        if (this.userId == null) {
            Log.e(TAG, "userId not initialized yet");
            callback.onFailure(new Throwable("userId not initialized yet"));
            return;
        }

        for (String tag : tags)
            if (TextUtils.isEmpty(tag)) {
                Log.e(TAG, "addTags: tag is empty");
                callback.onFailure(new Throwable("addTags: tag is empty"));
                return;
            }

        getLocalInstallation().addTag(tags, callback);
    }

    /**
     * Remove specific tag (if any) of your installation
     *
     * @param tag      Name of tag which you want to remove
     * @param callback will have true value if the finished successfully
     */
    public void removeTag(String tag, Callback callback) {
        if (this.userId == null) {
            Log.e(TAG, "userId not initialized yet");
            callback.onFailure(new Throwable("userId not initialized yet"));
            return;
        }

        if (TextUtils.isEmpty(tag)) {
            Log.e(TAG, "removeTag: tag is empty");
            callback.onFailure(new Throwable("removeTag: tag is empty"));
            return;
        }

        removeTag(new String[]{tag}, callback);
    }

    /**
     * Remove a bunch of tag(s) (if any) of your installation
     *
     * @param tags     to be removed from your installation
     * @param callback will have true value if the finished successfully
     */
    public void removeTag(String[] tags, Callback callback) {
        if (this.userId == null) {
            Log.e(TAG, "userId not initialized yet");
            callback.onFailure(new Throwable("userId not initialized yet"));
            return;
        }

        for (String tag : tags)
            if (TextUtils.isEmpty(tag)) {
                Log.e(TAG, "removeTag: tag is empty");
                callback.onFailure(new Throwable("removeTag: tag is empty"));
                return;
            }

        getLocalInstallation().removeTag(tags, callback);
    }

    void sendEventData(JSONArray events, Callback callback) {
        if (events == null) {
            Log.e(TAG, "Please provide a data parameter");
            callback.onFailure(new Throwable("Please provide a data parameter"));
            return;
        }

        if (AdpPushClient.get().getInstallationId() == null) {
            Log.e(TAG, "Not initialized yet to send fallback event...");
            callback.onFailure(new Throwable("Not initialized yet to send fallback event..."));
            return;
        }

        Map<String, Object> postData = new HashMap<>();
        long createdAt = System.currentTimeMillis();
        String userId = AdpPushClient.get().getUserId();
        String installationId = AdpPushClient.get().getInstallationId();

        postData.put("createdAt", createdAt);
        postData.put("userId", userId);
        postData.put("installationId", installationId);
        postData.put("deviceType", "android");
        postData.put("eventData", events);

        try {

            Integer packageSize = String.valueOf(base.JsonConverter.toJson(postData))
                    .replaceAll("(\\\\.)", "/")
                    .length();

            String deviceType = postData.get("deviceType").toString();
            String sessionId = AdpPushClient.get().getManufacturerId(
                    userId,
                    installationId,
                    deviceType,
                    createdAt,
                    packageSize
            );
            if (sessionId != null) {

                postData.put("sessionId", sessionId);

            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        this.getLocalInstallation().events(postData, callback);
    }

    boolean hasInstallReferrerData() {
        return getSharedPreferences().contains("CHK_INSTALL_REFERRER")
                && getSharedPreferences().contains("CHK_INSTALL_REF_CLICK_TS")
                && getSharedPreferences().contains("CHK_INSTALL_REF_BEGIN_TS");
    }

    String getInstallReferrer() {
        String referrer = getSharedPreferences().getString("CHK_INSTALL_REFERRER", null);
        if (referrer == null)
            return null;
        return decrypt(referrer);
    }

    long getInstallReferrerClickTs() {
        String ts = getSharedPreferences().getString("CHK_INSTALL_REF_CLICK_TS", null);
        if (ts == null) return 0;
        return Long.valueOf(decrypt(ts));
    }

    long getInstallReferrerInstallBeginTs() {
        String ts = getSharedPreferences().getString("CHK_INSTALL_REF_BEGIN_TS", null);
        if (ts == null) return 0;
        return Long.valueOf(decrypt(ts));
    }

    void getApplicationInstallReferrer() {
        new InstallReferrerConnector(this.context, new InstallReferrerCallback(this));
    }

    void sendInstallReferrer(String referrerWords, Context context) {
        long timestamp = System.currentTimeMillis();

        if (referrerWords == null || referrerWords.length() == 0) {
            return;
        }

        this.context = context;
        getSharedPreferences().edit().putString("CHK_RAW_INSTALL_REFERRER", encrypt(referrerWords)).apply();
        getSharedPreferences().edit().putString("CHK_RAW_INSTALL_REF_CLICK_TS", encrypt(Long.toString(timestamp))).apply();
    }

    private String getRawInstallReferrer() {
        String referrer = getSharedPreferences().getString("CHK_RAW_INSTALL_REFERRER", null);
        if (referrer == null)
            return referrer;
        return decrypt(referrer);
    }

    private long getRawInstallReferrerClickTs() {
        String ts = getSharedPreferences().getString("CHK_RAW_INSTALL_REF_CLICK_TS", null);
        if (ts == null) return 0;
        return Long.valueOf(decrypt(ts));
    }

    private Map<String, String> getRawInstallReferrerParams() {
        String referrerToParse = "malformed";
        String referrerStr = this.getRawInstallReferrer();

        try {
            referrerToParse = URLDecoder.decode(referrerStr, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            new StringBuilder("Referrer decoding failed due to UnsupportedEncodingException. Message: (")
                    .append(e.getMessage()).append(")");
        } catch (IllegalArgumentException ex) {
            new StringBuilder("Referrer decoding failed due to IllegalArgumentException. Message: (")
                    .append(ex.getMessage()).append(")");
        } catch (Exception e) {
            new StringBuilder("Referrer decoding failed. Message: (").append(e.getMessage()).append(")");
        }
        new StringBuilder("Referrer to parse (").append(referrerToParse).append(")");
        UrlQuerySanitizer sanitizer = new UrlQuerySanitizer();
        sanitizer.setUnregisteredParameterValueSanitizer(UrlQuerySanitizer.getAllButNulLegal());
        sanitizer.setAllowUnregisteredParamaters(true); // allows all parameters to be parsed: unregistered or not
        sanitizer.parseQuery(referrerToParse);

        Map<String, String> params = new HashMap<String, String>();
        List<UrlQuerySanitizer.ParameterValuePair> plist = sanitizer.getParameterList();

        for (UrlQuerySanitizer.ParameterValuePair kv : plist) {
            params.put(kv.mParameter, kv.mValue);
        }
        return params;
    }

    /**
     * Computes a session id from the user id, installation id,
     * device type, creation time and package size.
     *
     * @param userId       user id
     * @param installation Installation id
     * @param deviceType   Device type
     * @param createdAt    Created date time
     * @return the computed id, or null on failure
     */
    String getManufacturerId(String userId, String installation, String deviceType, long createdAt, Integer packageSize) {
        String sessionId;
        try {
            HashUtil hash = new HashUtil();
            char dt = '\u0002';

            if (deviceType.length() > 2) {
                dt = deviceType.charAt(2);
            }

            long ca = Long.parseLong(Long.toString(createdAt));

            int keyToFindMod = 9; // last non-zero digit of createdAt, 9 if there is none
            String caStr = Long.toString(ca);
            char[] caStrArr = caStr.toCharArray();

            for (int i = caStrArr.length - 1; i >= 0; i--) {
                if (!Character.toString(caStrArr[i]).contains("0")) {
                    keyToFindMod = Integer.parseInt(Character.toString(caStrArr[i]));
                    break;
                }
            }

            int modShode = dt % keyToFindMod; // result from Mod function used in our seed base on mod value

            // create final seed from previous functions
            char ch = caStr.charAt(caStr.length() - 3);
            int randSeed = Integer.parseInt(Character.toString(ch));


            char[] chars = Long.valueOf(ca).toString().toCharArray();
            long[] caNumber = new long[chars.length];
            for (int i = 0; i < chars.length; i++) {
                caNumber[i] = Character.getNumericValue(chars[i]);
            }


            List<Long> caLong1 = HashUtil.toLongList(Arrays.copyOfRange(caNumber, 0, randSeed));
            List<Long> caLong2 = HashUtil.toLongList(Arrays.copyOfRange(caNumber, randSeed, caStr.length()));

            caLong1.add((long) modShode);
            caLong1.addAll(caLong2);

            StringBuilder builder = new StringBuilder();
            for (long temp : caLong1) {
                builder.append(Long.toString(temp));
            }
            String newCa = builder.toString();
            String newCaF = new StringBuilder(newCa).insert(newCa.length() / 2, packageSize).toString();

            String hashFixNum;
            String curRegStr = Long.toString(createdAt);
            if (userId != null && installation != null && curRegStr != null) {
                String[] wordsForHash = {userId, installation, curRegStr};
                hashFixNum = TextUtils.join(HashUtil.deriveCode(), wordsForHash);
            } else {
                hashFixNum = "";
            }

            sessionId = HashUtil.md5Hex(hashFixNum + newCaF);

            return sessionId;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
