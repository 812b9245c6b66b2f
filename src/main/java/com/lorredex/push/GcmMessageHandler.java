/*
 * Turns incoming GCM push messages into Android notifications and handles what the user later does
 * with them. onMessageReceived drops messages meant for another installation, empty ones and ids
 * already seen, then schedules a NotificationTask on a single-thread scheduler; if that setup
 * fails it calls sendNotification directly. sendNotification merges the message extras with an
 * optional JSON settings object (icons, colors, buttons, media, sound, badge), points the click,
 * dismiss and button intents at ChabokNotificationOpenedReceiver, shows the notification and
 * records a SHOWN event. handleClickNotification takes one of those intents, classifies it as
 * opened, dismissed or action taken, posts and stores the event, and may then broadcast, open a
 * URL or start an activity. The static counter and scheduler are shared by all instances, and the
 * AdpPushClient singleton supplies ids, channels, settings and badge state throughout.
 */
package com.lorredex.push;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.webkit.MimeTypeMap;

import androidx.core.app.NotificationCompat;

import com.lorredex.push.service.ChabokNotificationOpenedReceiver;
import com.google.android.gms.gcm.GcmListenerService;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Almost everything here is static and shared across service instances; only the event bus
 * registration belongs to an instance.
 */
public class GcmMessageHandler extends GcmListenerService {
    public static final String TAG = GcmMessageHandler.class.getName();

    /**
     * Pre-incremented once per sendNotification call, so ids start at 1 and rise by one for the
     * life of the process. Because each call passes a new id to notify, each notification appears
     * separately instead of replacing the previous one.
     */
    private static int notificationCounter = 0;
    /**
     * One worker thread runs scheduled tasks one at a time in submission order, away from the
     * thread that delivered the message. Being static, it is shared by every instance of this
     * service.
     */
    private static final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
    private eventbus.EventBus eventBus = eventbus.EventBus.getDefault();

    /**
     * Registration on construction must be matched by the unregister in onDestroy.
     */
    public GcmMessageHandler() {
        eventBus.register(this);
    }

    @Override
    public void onMessageReceived(String from, Bundle data) {
        new StringBuilder("@@@@@@@@@@@@@@@@@ Received FCM Notification for ").append(from).append(": ").append(data);

        // A message carrying deviceId is meant for one installation. The comparison ignores case,
        // so "ABC" and "abc" match; any other value ends processing here.
        String targetInstallationId = data.getString("deviceId");
        if (targetInstallationId != null) {
            String localInstallationId = AdpPushClient.get().getInstallationId();
            if (!targetInstallationId.equalsIgnoreCase(localInstallationId)) {
                new StringBuilder("Ignoring FCM, unmatched deviceId ").append(targetInstallationId).append(" != ")
                        .append(localInstallationId);
                return;
            }
        } else {
            // Messages without deviceId are dropped only when the client is set to suppress
            // notifications that are not its own.
            if (AdpPushClient.get().preventShowNonChabokNotifications()) {
                // Just ignore. It's not for us!
                return;
            }
        }

        String alertBody = data.getString("message");
        String alertTitle = data.getString("title");
        // The message is dropped only when both body and title are null or empty. A title "Sale"
        // with an empty message still goes on.
        if ((alertBody == null || alertBody.equalsIgnoreCase(""))
                && (alertTitle == null || alertTitle.equalsIgnoreCase(""))) return;

        String messageId = data.getString("messageId");
        // First duplicate check, done before any object is built.
        if (messageId != null && ADPPushService.isReceivedId(messageId)) return;

        String push = data.getString("push");
        // For app id "a1", user "u9" and collapse_key "news" this gives "app/a1/user/u9/news". A
        // missing collapse_key is concatenated as the text "null".
        String collapseKey = "app/" + AdpPushClient.get().getAppId() + "/user/" + AdpPushClient.get().getUserId() + "/" + data.getString("collapse_key");
        // Title falls back to the sender field when the title key is absent.
        if (alertTitle == null) alertTitle = data.getString("messageFrom");
        // Badge is the message's androidBadge plus the stored unseen count, so "2" with 3 unseen
        // gives 5. A non-numeric androidBadge throws NumberFormatException here, before the try
        // block below.
        ChabokNotification notification = new ChabokNotification(
                messageId, alertTitle, alertBody, Integer.valueOf(data.getString("androidBadge", "0")) + getUnseenBadge(), data);

        String trackId = data.getString("trackId");
        if (trackId != null)
            notification.setTrackId(trackId);

        // The raw collapse_key becomes the topic name; sendNotification later maps it to a channel
        // name and uses it to look up per-topic alert settings.
        notification.setTopicName(data.getString("collapse_key"));

        try {
            // Checks again inside the try and also asks AdpPushClient.hasNotified, so a repeat id
            // stops here before any task is scheduled.
            if (messageId != null && (ADPPushService.isReceivedId(messageId) || AdpPushClient.hasNotified(messageId))) {
                Log.w(TAG, "Don't notify, messageId already delivered!");
                return;
            }

            // May throw ClassNotFoundException, handled below by logging only; no notification is
            // shown in that case.
            Class<?> handlerClass = AdpPushClient.get().getNotifActivityClass(data);
            NotificationTask task = new NotificationTask(this, push, collapseKey, this, handlerClass, notification);

            // Zero delay: the task runs as soon as the single scheduler thread is free.
            scheduler.schedule(task, 0, TimeUnit.SECONDS);
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "cannot send notification when no subscriber for Intents", e);
        } catch (Exception e) {
            // Any other failure while setting up the task falls back to showing the notification
            // at once.
            Log.e(TAG, "Error handling GCM ", e);
            // With a null handler class the click intent gets no CHABOK_NOTIFICATION_HANDLER
            // extra.
            sendNotification(this, null, notification);
        }
    }

    /*
     * Shows the notification unless the event was canceled.
     */
    public void onEvent(NotificationContext context) {
        Log.w(TAG, "Should? Notify GCM message"
                + " (canNotify,isCanceled): " + context.isCanNofity() + "," + context.isCanceled());

        // Only isCanceled decides here; the canNotify value is logged but not checked.
        if (context.isCanceled()) return;

        // Rebuilds the message from the intent's extras with the same title fallback and badge sum
        // that onMessageReceived applies to the raw bundle.
        String alertTitle = context.getIntent().getExtras().getString("title");
        if (alertTitle == null) alertTitle = context.getIntent().getExtras().getString("messageFrom");
        String id = context.getIntent().getExtras().getString("messageId");
        String text = context.getIntent().getExtras().getString("message");
        int badgeCount = Integer.valueOf(context.getIntent().getExtras().getString("androidBadge", "0"));
        badgeCount += getUnseenBadge();

        Bundle data = context.getIntent().getExtras();
        ChabokNotification message = new ChabokNotification(id, alertTitle, text, badgeCount, data);

        // The client carried by the context supplies the activity class recorded as the click
        // handler.
        sendNotification(this, context.getClient().getActivityClass(), message);
    }

    /**
     * Stored unseen count from the shared preferences file; 0 when the key has never been written.
     */
    private int getUnseenBadge() {
        SharedPreferences prefs = this.getApplicationContext().getSharedPreferences(rest.Repository.SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
        return prefs.getInt("androidUnseenBadge", 0);
    }

    /**
     * Set only on the intents built for action buttons in addActionButtons; a null intent counts
     * as false.
     */
    private static boolean isActionButton(Intent intent) {
        return intent != null
                && intent.getBooleanExtra("CHABOK_ACTION_BUTTON", false);
    }

    /**
     * Set only on the delete intent built in sendNotification; a null intent counts as false.
     */
    private static boolean isDismissed(Intent intent) {
        return intent != null
                && intent.getBooleanExtra("CHABOK_DISMISS_NOTIFICATION", false);
    }

    /*
     * Builds and shows the notification for the given message.
     * The content intent and the delete intent go to ChabokNotificationOpenedReceiver.
     * AdpPushClient.prepareNotification is called before the notification is built; it may change the
     * builder, and the notification is only shown when it returns true.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static void sendNotification(Context context, Class<?> defaultActivity, ChabokNotification message) {
        // Every step runs inside this try, so any exception is logged and no notification is
        // shown.
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(pi.packageName, 0);
            // The application label is the default title; it may be null when the label is a
            // resource rather than a plain string.
            CharSequence alertTitle = ai.nonLocalizedLabel;

            Intent notificationIntent = new Intent(context, ChabokNotificationOpenedReceiver.class);
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // handleClickNotification accepts a plain click only when this marker extra is
            // present.
            notificationIntent.putExtra("CHABOK_NOTIFICATION", true);

            if (defaultActivity != null) {
                notificationIntent.putExtra("CHABOK_NOTIFICATION_HANDLER", defaultActivity.getName());
            }
            // This same id is passed to notify below.
            int notificationId = ++notificationCounter;
            if (notificationIntent.hasExtra("notificationId")) {
                notificationId = notificationIntent.getIntExtra("notificationId", notificationId);
            } else {
                notificationIntent.putExtra("notificationId", notificationId);
            }

            String id = message.getId();
            String trackId = message.getTrackId();

            CharSequence text = null;
            if (message.getExtras() != null) {
                Log.i(TAG, "Notification Extras " + message.getExtras());

                // Copies every message extra into the click intent; later putExtra calls with the
                // same key overwrite these values.
                notificationIntent.putExtras(message.getExtras());

                // Values in the extras override the id, track id and title taken from the message
                // object.
                if (message.getExtras().getString("messageId") != null) {
                    id = message.getExtras().getString("messageId");
                }

                if (message.getExtras().getString("trackId") != null) {
                    trackId = message.getExtras().getString("trackId");
                }

                if (message.getExtras().getString("title") != null) {
                    alertTitle = message.getExtras().getString("title");
                }

                // "body" wins over "message": with body "A" and message "B", text is "A".
                if (message.getExtras().getString("body") != null) {
                    text = message.getExtras().getString("body");
                } else if (message.getExtras().getString("message", null) != null) {
                    text = message.getExtras().getString("message");
                }
            }

            // Channel name starts as "default" and is replaced when the message has a topic, e.g.
            // topic "public/news" gives "news".
            CharSequence channelName = "default";
            if (message != null && message.getTopicName() != null)
                channelName = getChannelName(message.getTopicName());

            // notification built from a Chabok message
            if (message.getMessage() != null) {
                // When a message object is attached, its channel, ids and flags replace what the
                // extras set, both for the channel name and in the click intent.
                channelName = getChannelName(message.getMessage().getChannel());

                message.setTopicName(message.getMessage().getChannel());
                notificationIntent.putExtra("collapse_key", message.getMessage().getChannel());
                notificationIntent.putExtra("messageId", message.getMessage().getId());
                notificationIntent.putExtra("trackId", message.getMessage().getTrackId());

                if (message.getMessage().getData() != null)
                    notificationIntent.putExtra("data", message.getMessage().getData().toString());

                notificationIntent.putExtra("live", message.getMessage().isLive());
                notificationIntent.putExtra("stateful", message.getMessage().isStateful());
                notificationIntent.putExtra("inapp", message.getMessage().isInApp());
                notificationIntent.putExtra("topicName", message.getMessage().getChannel());

                notificationIntent.putExtra("expireAt", message.getMessage().getExpireAt());
                notificationIntent.putExtra("receivedAt", message.getMessage().getReceivedAt());


                if (message.getMessage() instanceof PushMessage) {
                    notificationIntent.putExtra("title", message.getMessage().getAlertTitle());
                    notificationIntent.putExtra("body", message.getMessage().getAlertText());
                    // Alert text is used unless it is null or blank; alert text "  " falls back to
                    // the message body, which is also written as the "body" extra.
                    if (message.getMessage().getAlertText() != null && !message.getMessage().getAlertText().trim().isEmpty()) {
                        text = message.getMessage().getAlertText();
                    } else {
                        notificationIntent.putExtra("body", message.getMessage().getBody());
                        text = message.getMessage().getBody();
                    }

                }

                // The message object's alert title replaces any earlier title, even when it is
                // null.
                alertTitle = message.getMessage().getAlertTitle();
            }

            if (id != null) {
                // The id is recorded as notified before the notification is built, so it stays
                // recorded even if prepareNotification later declines to show it.
                AdpPushClient.get().addNotifiedMessage(id);
            }

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Channels exist only from Android O on; older versions ignore the channel id given to
            // the builder.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Channel names for this device, whether the raw installation id or "This Device",
                // go to the default channel.
                if (channelName.equals(AdpPushClient.get().getInstallationId()) || channelName.equals("This Device"))
                    channelName = "default";

                // For an unknown channel, the default channel is registered first when missing,
                // under the name "Personal default".
                if (!AdpPushClient.get().hasNotificationChannel(channelName.toString())) {
                    String defaultChannel = "default";

                    if (!AdpPushClient.get().hasNotificationChannel(defaultChannel)) {
                        AdpPushClient.get().setDefaultNotificationChannel("Personal " + defaultChannel);
                        channelName = defaultChannel;
                    }

                    // Any name contained in "Personal default", such as "default" or "Personal",
                    // maps to "default". Other names, e.g. "sports", get their own channel with
                    // that text as both id and name at default importance.
                    if (("Personal " + defaultChannel).contains(channelName)) {
                        channelName = defaultChannel;
                    } else {
                        AdpPushClient.get().createNotificationChannel(channelName.toString(), channelName.toString(), NotificationManager.IMPORTANCE_DEFAULT);
                    }
                }
            }

            // Only the extras path can set notifDelivery; it controls whether a ShownNotification
            // event is posted after showing.
            boolean notifDelivery = false;
            JSONObject notificationObject = null;

            if (message.getMessage() != null) {
                notificationObject = message.getMessage().getNotification();
            } else if (message.getExtras() != null) {
                // Without a message object, the flattened extras serve as the settings object, so
                // the same keys can arrive as plain push data.
                notificationObject = new JSONObject(bundleToJson(message.getExtras()));

                if (notificationObject.has("notifDelivery")) {
                    notifDelivery = notificationObject.getBoolean("notifDelivery");
                }
            }


            if (notificationObject != null && notificationObject.has("clickUrl")) {
                String clickUrl = notificationObject.getString("clickUrl");
                // Stored on the click intent so handleClickNotification can open this URL instead
                // of an activity.
                notificationIntent.putExtra("clickUrl", clickUrl);
            }

            // The mask keeps the low 28 bits of the clock, so the request code is always a
            // non-negative int and repeats about every 74.6 hours (268,435,456 ms).
            // FLAG_UPDATE_CURRENT replaces the extras of a matching existing PendingIntent.
            int requestId = (int) (System.currentTimeMillis() & 0xfffffff);
            PendingIntent contentIntent =
                    PendingIntent.getBroadcast(context, requestId, notificationIntent,
                            PendingIntent.FLAG_UPDATE_CURRENT);


            // The delete intent gets a copy of the click intent's extras so the dismiss event
            // carries the same message and track ids.
            Bundle extra = notificationIntent.getExtras();
            Intent deleteIntent = new Intent(context, ChabokNotificationOpenedReceiver.class);
            deleteIntent.putExtra("CHABOK_DISMISS_NOTIFICATION", true);
            // Its own action keeps its PendingIntent apart from the click's, made with the same
            // request code.
            deleteIntent.setAction("CHABOK_DISMISS_NOTIFICATION");
            // These two values are overwritten by the putExtras below whenever the copied bundle
            // holds the same keys.
            deleteIntent.putExtra("messageId", id);
            deleteIntent.putExtra("trackId",trackId);
            if (extra != null) {
                deleteIntent.putExtras(extra);
            }
            PendingIntent dismissIntent = PendingIntent.getBroadcast(context, (int) (System.currentTimeMillis() & 0xfffffff), deleteIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            // Ticker and content text start from message.getText(); a non-blank text from the
            // extras or message object replaces the content text just below.
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, channelName.toString())
                    .setAutoCancel(true)
                    .setPriority(Notification.PRIORITY_HIGH)
                    .setTicker(message.getText())
                    .setContentTitle(alertTitle)
                    .setContentText(message.getText())
                    .setContentIntent(contentIntent)
                    .setDeleteIntent(dismissIntent);

            if (text != null && !text.toString().trim().isEmpty())
                notificationBuilder.setContentText(text);

            // From Lollipop on, the silhouette icon is used as the small icon.
            notificationBuilder.setSmallIcon(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? AdpPushClient.get().getNotificationIconSilhouette() : AdpPushClient.get().getNotificationIcon());

            // The app icon is the first large icon; a media image with useAsLargeIcon, or a
            // largeIcon URL, can replace it below.
            Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(), ai.icon); //this will load the icon of the Application
            notificationBuilder.setLargeIcon(largeIcon);


            // -1 means no badge value arrived; the badge branch after prepareNotification depends
            // on it.
            int androidBadge = -1;
            if (notificationObject != null) {
                if (notificationObject.has("androidBadge")) {
                    androidBadge = notificationObject.getInt("androidBadge");
                }

                if (notificationObject.has("smallIcon")) {
                    String smallIcon = notificationObject.getString("smallIcon");
                    if (smallIcon != null && smallIcon.trim() != "") {
                        // A resource id of 0 means no drawable matched, and the default small icon
                        // stays.
                        int iconRes = getIconResId(smallIcon, context);
                        if (iconRes != 0) {
                            notificationBuilder.setSmallIcon(iconRes);
                        }
                    }

                }

                if (notificationObject.has("ledColor")) {
                    String ledColor = notificationObject.getString("ledColor");
                    if (ledColor != null && ledColor.trim() != "") {
                        // A missing "#" is added, so "ff0000" becomes "#ff0000", which passes
                        // isValidColor; the LED is on for 300 ms and off for 3000 ms.
                        if (!ledColor.startsWith("#")) ledColor = "#" + ledColor;

                        if (isValidColor(ledColor)) {
                            notificationBuilder.setLights(Color.parseColor(ledColor), 300, 3000);
                        }
                    }
                }

                if (notificationObject.has("actions")) {
                    JSONArray actions = null;
                    // From the extras path the actions arrive as a JSON string and are parsed
                    // here; from a message object they may already be an array.
                    if (notificationObject.get("actions").getClass() == String.class) {
                        actions = new JSONArray(notificationObject.getString("actions"));
                    } else {
                        actions = notificationObject.getJSONArray("actions");
                    }

                    if (actions != null)
                        addActionButtons(notificationBuilder, actions, context, id, trackId, notificationIntent.getExtras());
                }

                if (notificationObject.has("mediaUrl")) {
                    String mediaUrl = notificationObject.getString("mediaUrl");
                    if (mediaUrl != null && mediaUrl.trim() != "") {
                        // The image is downloaded on the current thread, so the notification waits
                        // for it; a null result leaves the style unchanged.
                        Bitmap mediaBitmap = downloadBitmap(mediaUrl);
                        if (mediaBitmap != null) {
                            NotificationCompat.BigPictureStyle style = new NotificationCompat.BigPictureStyle().bigPicture(mediaBitmap);
                            if (alertTitle != null)
                                style.setBigContentTitle(alertTitle);
                            if (text != null)
                                style.setSummaryText(text);

                            notificationBuilder.setStyle(style);

                            if (notificationObject.has("useAsLargeIcon")) {
                                boolean useAsLargeIcon = notificationObject.getBoolean("useAsLargeIcon");
                                // With useAsLargeIcon true the downloaded image also replaces the
                                // large icon.
                                if (useAsLargeIcon) {
                                    notificationBuilder.setLargeIcon(mediaBitmap);
                                }
                            }
                        }
                    }
                }

                if (notificationObject.has("color")) {
                    String color = notificationObject.getString("color");
                    if (color != null && color.trim() != "") {
                        // Same "#" prefix and format check as ledColor; this sets the accent
                        // color.
                        if (!color.startsWith("#")) color = "#" + color;

                        if (isValidColor(color))
                            notificationBuilder.setColor(Color.parseColor(color));
                    }
                }

                // Runs after the media block, so a largeIcon URL wins over useAsLargeIcon when
                // both are present.
                if (notificationObject.has("largeIcon")) {
                    String largeIconUrl = notificationObject.getString("largeIcon");
                    if (largeIconUrl != null && largeIconUrl.trim() != "") {
                        Bitmap iconBitmap = downloadBitmap(largeIconUrl);
                        if (iconBitmap != null) {
                            notificationBuilder.setLargeIcon(iconBitmap);
                        }
                    }
                }

                if (notificationObject.has("groupKey")) {
                    String groupKey = notificationObject.getString("groupKey");
                    notificationBuilder.setGroup(groupKey);
                }

                // Senders must use the key spelled "groupSummery" for this flag to be read.
                if (notificationObject.has("groupSummery")) {
                    boolean groupSummary = notificationObject.getBoolean("groupSummery");
                    notificationBuilder.setGroupSummary(groupSummary);
                }
            }

            //read per-topic notification settings (alert, sound)
            HashMap<String, HashMap> alertSettings = AdpPushClient.get().getNotificationSettings();
            // Per-topic settings apply only when the topic name is a key in the map; "alert" is
            // read through its string form, so "false" turns the sound off, and "sound" is
            // optional.
            if (alertSettings != null && alertSettings.containsKey(message.getTopicName())) {
                message.setAlert(Boolean.parseBoolean(alertSettings.get(message.getTopicName()).get("alert").toString()));
                if (alertSettings.get(message.getTopicName()).get("sound") != null)
                    message.setSound((String) alertSettings.get(message.getTopicName()).get("sound"));
            } else if (alertSettings != null) {
                new StringBuilder("No Notification settings? ").append(Arrays.toString(alertSettings.keySet().toArray()))
                        .append(", ").append(message.getTopicName());
            } else {
                new StringBuilder("No Notification settings = null ").append(message.getTopicName());
            }


            if (message.isAlert()) {
                String notifSound = message.getSound();
                if (notifSound != null && !notifSound.isEmpty()) {
                    String soundExtension = MimeTypeMap.getFileExtensionFromUrl(message.getSound());
                    String originalSoundName = notifSound;
                    if (soundExtension != null && soundExtension != "") {
                        originalSoundName = notifSound.replace("." + soundExtension, "");
                    }

                    Uri soundUri = Uri.parse("android.resource://" + context.getPackageName() + "/raw/" + originalSoundName);
                    notificationBuilder.setSound(soundUri);
                } else {
                    // With no sound name, the user's default notification ringtone is used.
                    Uri sound = RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_NOTIFICATION);
                    notificationBuilder.setSound(sound);
                }
            }


            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Public visibility lets the full content appear on the lock screen.
                notificationBuilder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
            }

            // The client sees the message and the builder last and can change or cancel the
            // notification; when it returns false nothing is shown and no SHOWN event is stored.
            if (AdpPushClient.get().prepareNotification(message, notificationBuilder)) {
                Notification notification = notificationBuilder.build();
                // An explicit badge is stored and, if badges are enabled, applied to the launcher
                // icon; without one the badge is incremented only while the app is in the
                // background.
                if (androidBadge >= 0) {
                    AdpPushClient.get().setBadge(androidBadge);
                    if (AdpPushClient.get().isBadgeEnabled()) {
                        ShortcutBadger.applyNotification(context, notification, AdpPushClient.get().getBadge());
                    }
                } else {
                    if (AdpPushClient.get().isBackground()) {
                        AdpPushClient.get().incBadge();
                    }
                }

                // Sets auto-cancel on the built notification as well as on the builder.
                notification.flags |= Notification.FLAG_AUTO_CANCEL;

                notificationManager.notify(notificationId, notification);

                // A null action makes buildEventObject produce a SHOWN event with the click
                // intent's message and track ids.
                JSONObject receiveEvent = buildEventObject(notificationIntent, System.currentTimeMillis(), null);

                if (notifDelivery) {
                    ActionEvent showEvent = new ActionEvent(receiveEvent, PushEvent.ShownNotification);
                    eventbus.EventBus.getDefault().post(showEvent);
                }
                sendAnalytics(receiveEvent);

                EventStorage.setCleared();
            }

        } catch (Exception e) {
            Log.e(TAG, "Error notifying user ", e);
        }
    }

    /**
     * Maps a topic to a channel name. Examples: "public/news" gives "news"; "x/<installation id>"
     * gives "This Device"; "private/abc" or "<user id>/abc" gives "Personal abc"; "news" or
     * "other/x" gives the first segment. The tests run in this order, so "private/<installation
     * id>" gives "This Device".
     */
    static String getChannelName(String topic) {
        if (topic == null) {
            return "UNKNOWN";
        }
        String[] splits = topic.split("/");
        String deviceId = AdpPushClient.get().getInstallationId();
        String userId = AdpPushClient.get().getUserId();
        if (splits.length > 1) {
            if (splits[0].contentEquals("public")) return splits[1];
            if (deviceId != null && splits[1].contentEquals(deviceId))
                return "This Device";
            if (splits[0].contentEquals("private")
                    || (userId != null && splits[0].contentEquals(userId))) {
                return "Personal " + splits[1];
            }
        }

        return splits[0];
    }

    /**
     * Accepts only "#" with three or six hex digits, e.g. "#fff" or "#ff0000"; an eight-digit
     * alpha form such as "#80ff0000" is rejected.
     */
    private static boolean isValidColor(String color) {
        if (color == null) {
            return false;
        }
        String rgbPattern = "^#([A-Fa-f0-9]{6}|[A-Fa-f0-9]{3})$";

        Pattern pattern = Pattern.compile(rgbPattern);
        Matcher matcher = pattern.matcher(color);
        return matcher.matches();
    }

    /**
     * Flattens a bundle into a JSON string key by key; any key whose put throws JSONException is
     * left out.
     */
    private static String bundleToJson(Bundle bundle) {
        JSONObject json = new JSONObject();
        Set<String> keys = bundle.keySet();
        for (String key : keys) {
            try {
                json.put(key, bundle.get(key));
            } catch (JSONException e) {
            }
        }
        return json.toString();
    }


    /**
     * Returns null without connecting when the URL fails the pattern, and null on any IOException
     * or when the data cannot be decoded. A scheme-less value such as "img.test/a.png" passes the
     * pattern, but new URL throws MalformedURLException, an IOException, so the result is still
     * null.
     */
    private static Bitmap downloadBitmap(String url) {
        Bitmap bitmap = null;

        try {
            String regex = "^((https?|ftp)://|(www|ftp)\\.)?[a-z0-9-]+(\\.[a-z0-9-]+)+([/?].*)?$";
            Pattern pattern = Pattern.compile(regex);
            Matcher matcher = pattern.matcher(url);
            if (!matcher.find()) {
                return bitmap;
            }

            URL imageUrl = new URL(url);
            HttpURLConnection connection = (HttpURLConnection) imageUrl.openConnection();
            connection.setDoInput(true);
            connection.connect();
            try (InputStream inputStream = connection.getInputStream()) {
                bitmap = BitmapFactory.decodeStream(inputStream);
            }

        } catch (IOException e) {
            e.printStackTrace();
        }

        return bitmap;
    }

    /**
     * Adds one button per action that has both a non-blank id and title; entries missing either
     * are skipped, and an unknown icon name gives icon 0.
     */
    private static void addActionButtons(NotificationCompat.Builder builder, JSONArray actions, Context context, String messageId, String trackId, Bundle data) throws JSONException {
        if (actions != null) {
            for (int i = 0; i < actions.length(); i++) {
                JSONObject action = actions.getJSONObject(i);
                String id = action.has("id") ? action.getString("id") : "";
                String title = action.has("title") ? action.getString("title") : "";
                String iconName = action.has("icon") ? action.getString("icon") : "";

                if (!title.trim().isEmpty() && !id.trim().isEmpty()) {
                    int icon = getIconResId(iconName, context);

                    Intent buttonIntent = new Intent(context, ChabokNotificationOpenedReceiver.class);
                    buttonIntent.putExtra("CHABOK_ACTION_BUTTON", true);
                    buttonIntent.putExtra("CHABOK_ACTION_ID", id);
                    buttonIntent.putExtra("CHABOK_ACTION_TITLE", title);
                    if (action.has("url"))
                        buttonIntent.putExtra("CHABOK_ACTION_URL", action.getString("url"));
                    if (messageId != null)
                        buttonIntent.putExtra("messageId", messageId);
                    if (trackId != null)
                        buttonIntent.putExtra("trackId", trackId);
                    // The notification extras go in after messageId and trackId, so the bundle's
                    // values win for those keys.
                    if (data != null)
                        buttonIntent.putExtras(data);

                    buttonIntent.putExtra("action_button", true);
                    // The action id is the intent action, and handleClickNotification reuses it as
                    // the action of the broadcast it sends.
                    buttonIntent.setAction(id);


                    // PendingIntent for the BroadCast; its request code is the message's own, so
                    // another message's button with the same id keeps its extras.
                    PendingIntent buttonPendingIntent = PendingIntent.getBroadcast(context, (messageId + "/" + i).hashCode(), buttonIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                    // Finally add the Button
                    builder.addAction(icon, title, buttonPendingIntent);
                }
            }
        }
    }

    /**
     * Looks up a drawable by name in the app's package. "ic_star" returns its id; an all-digit
     * name such as "123" or no match returns 0.
     */
    private static int getIconResId(String iconName, Context context) {
        if (iconName == null) {
            return 0;
        }

        iconName = iconName.trim();
        boolean isResourceName = iconName != null && iconName.matches("^[0-9]+") == false;
        if (!isResourceName) {
            return 0;
        }
        int resId = 0;
        Resources res = context.getResources();
        if (res != null) {
            String packageName = context.getPackageName();
            if (packageName != null) {
                resId = res.getIdentifier(iconName, "drawable", packageName);
            }
        }
        if (resId == 0) {
            return 0;
        }
        return resId;
    }

    @Override
    public void onDestroy() {
        // Unregisters before the service is torn down, pairing the register in the constructor.
        eventBus.unregister(this);
        super.onDestroy();
    }

    /*
    *  Handles clicks on notifications and their action buttons, and notification dismissals.
    *  It posts and stores the action event.
    *  If allowed, it broadcasts the action, opens the action or click url, or starts the notification activity.
    * */

    public static void handleClickNotification(final Context context, final Intent intent) {
        // Captured first so the event records when the click or dismissal arrived rather than when
        // handling finished.
        final long actionTs = System.currentTimeMillis();

        // Accepts only intents built by this class: the dismiss or button flag, or the
        // CHABOK_NOTIFICATION marker; a null intent stops here.
        if (!(isDismissed(intent) || isActionButton(intent)) && (intent == null || !intent.hasExtra("CHABOK_NOTIFICATION"))) {
            new StringBuilder("----> It's not chabok intent :/ = ").append(intent);
            return;
        }

        ChabokNotificationAction action = new ChabokNotificationAction();
        // Dismissal is tested first because the delete intent carries a copy of the click extras,
        // including CHABOK_NOTIFICATION; buttons come next, and anything else counts as opened.
        if (isDismissed(intent)) {
            action.type = ChabokNotificationAction.ActionType.Dismissed;
            new StringBuilder("----> Notification dismissed ").append(intent.getExtras());
        } else if (isActionButton(intent)) {
            action.type = ChabokNotificationAction.ActionType.ActionTaken;
            action.actionID = intent.getStringExtra("CHABOK_ACTION_ID");
            if (intent.hasExtra("CHABOK_ACTION_URL"))
                action.actionUrl = intent.getStringExtra("CHABOK_ACTION_URL");
            new StringBuilder("----> User tapped on ('").append(intent.getStringExtra("CHABOK_ACTION_TITLE"))
                    .append("') action with id = ").append(action.actionID).append(" from the notification");
        } else {
            action.type = ChabokNotificationAction.ActionType.Opened;
            if (intent.hasExtra("clickUrl"))
                action.actionUrl = intent.getStringExtra("clickUrl");
        }

        JSONObject actionEvent = buildEventObject(intent, actionTs, action);

        // Opened and action-taken events share the ClickedNotification status; only dismissal
        // changes it.
        ActionEvent event = new ActionEvent(actionEvent, PushEvent.ClickedNotification);
        if (action.type == ChabokNotificationAction.ActionType.Dismissed)
            event.status = PushEvent.DismissedNotification;

        eventbus.EventBus.getDefault().post(event);
        EventStorage.setCleared();

        sendAnalytics(actionEvent);

        // The client's notificationOpened decides whether anything is launched; returning false
        // stops here after the event has already been posted and stored.
        boolean preventLaunch = !AdpPushClient.get().notificationOpened(intent.getExtras(), action);
        //we don't launch activity if client return false
        //and we don't launch if the notification is dismissed
        if (preventLaunch || isDismissed(intent)) {
            new StringBuilder("-- prevent start activity = ").append(preventLaunch)
                    .append(" , isDismissed = ").append(isDismissed(intent));
            return;
        }

        if (action.type == ChabokNotificationAction.ActionType.ActionTaken) {
            // The button's action id is broadcast with a copy of all the notification extras, and
            // its URL, if any, is opened; no activity is started for a button.
            Intent actionIntent = new Intent();
            actionIntent.setAction(action.actionID);
            actionIntent.replaceExtras(intent);
            context.sendBroadcast(actionIntent);

            if (intent.hasExtra("CHABOK_ACTION_URL")) {
                launchUrl(context, intent, "CHABOK_ACTION_URL",
                        "----> Start launch action url = ");
            }
            return;
        }

        // A click URL replaces the activity launch for a plain tap.
        if (action.type == ChabokNotificationAction.ActionType.Opened && intent.hasExtra("clickUrl")) {
            launchUrl(context, intent, "clickUrl", "----> Start launch click url = ");
            return;
        }

        try {
            final Class<?> activityClass = AdpPushClient.get().getNotifActivityClass(intent.getExtras());
            Intent activityIntent = new Intent(context, activityClass);

            // NEW_TASK lets the activity start from a non-activity context such as a broadcast
            // receiver; REORDER_TO_FRONT brings an existing instance forward. The notification
            // extras are not passed to it.
            activityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

            new StringBuilder("----> Start launching activity = ").append(activityClass);
            context.startActivity(activityIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Works on a copy made through toString, so removing "type" and "dirty" leaves the caller's
     * object, which may also be posted on the bus, intact.
     */
    private static void sendAnalytics(JSONObject receiveEvent) {
        try {
            JSONObject analyticsEvent = new JSONObject(receiveEvent.toString());

            analyticsEvent.remove("type");
            analyticsEvent.remove("dirty");

            EventStorage.storeInfluence(analyticsEvent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds {type:1, actionTs, msgId, trackId, actionType}; with a null action actionType is
     * "SHOWN" and no actionId is added. For a button tap the result also holds actionId and
     * actionType "ACTION_TAKEN".
     */
    private static JSONObject buildEventObject(Intent intent, long actionTs, ChabokNotificationAction action) {
        JSONObject actionEvent = new JSONObject();
        try {
            actionEvent.put("type", 1);

            //action timestamp captured earlier
            actionEvent.put("actionTs", actionTs);

            //Get messageId from intent
            String msgId = intent.getExtras().getString("messageId", null);
            if (msgId != null) {
                actionEvent.put("msgId", msgId);
            }

            //Get trackId from intent
            String trackId = intent.getExtras().getString("trackId");
            if (trackId != null) {
                actionEvent.put("trackId", trackId);
            }


            if (action == null) {
                actionEvent.put("actionType", "SHOWN");
                return actionEvent;
            }

            if (action.actionID != null) {
                actionEvent.put("actionId", action.actionID);
            }

            if (action.type == ChabokNotificationAction.ActionType.Opened) {
                actionEvent.put("actionType", "OPENED");
            } else if (action.type == ChabokNotificationAction.ActionType.Dismissed) {
                actionEvent.put("actionType", "DISMISSED");
            } else if (action.type == ChabokNotificationAction.ActionType.ActionTaken) {
                actionEvent.put("actionType", "ACTION_TAKEN");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return actionEvent;
    }

    private static void launchUrl(Context context, Intent intent, String urlExtra, String logPrefix) {
        try {
            String url = intent.getStringExtra(urlExtra);
            if (!url.contains("://")) {
                url = "http://" + url;
            }
            Intent actionIntent = new Intent(Intent.ACTION_VIEW);
            // The page opens in its own new task and is not kept in the history.
            actionIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);

            actionIntent.setData(Uri.parse(url));

            new StringBuilder().append(logPrefix).append(url);
            context.startActivity(actionIntent);
        } catch (Exception e) {
            // Any failure, including a missing URL extra, is caught here and only printed.
            e.printStackTrace();
        }
    }

}
