/*
 * Keeps one MQTT push connection alive for the app, and routes incoming and outgoing messages over
 * it. A ConnectTask runs on the AsyncTask pool and opens the connection through MqttConnection.
 * Once connected, it subscribes the stored topics and replays messages queued while offline.
 * Alarms on AlarmManager fire the keep-alive and reconnect intents at the push service, and a lost
 * connection triggers reconnect(). Incoming payloads pass from messageArrived through
 * handleMessage, where they are deduplicated, checked for commands, expiry and in-app buffering,
 * and then broadcast and posted on the EventBus. Settings and caches live in one SharedPreferences
 * file; alarmManager and wifiManager must be assigned before any alarm or keep-alive call.
 */
package com.lorredex.push;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;

import eventbus.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class ADPPushService {

	/**
	 * Log tag for the echo-command error path.
	 */
	static final String TAG = "com.lorredex.push.IMV";

	/**
	 * Default keep-alive intervals in seconds, used on mobile data and on other networks when no
	 * "ka-data" or "ka-wifi" override is stored; scheduleKeepAlive multiplies them by 1000.
	 */
	private static final short ADPPUSH_KA_DATA = 180;
	private static final short ADPPUSH_KA_WIFI = 300;

	/**
	 * Reconnect backoff in milliseconds; set to 2000 at construction and after every successful
	 * connect, and grown by scheduleReconnect.
	 */
	private long reconnectDelay;

	private static final int CONNECTION_TIMEOUT = 30;

	public static ADPPushService instance;

	// Context of this service
	Context context;

	// This client
	static MqttConnection client;

	// The user's Id
	String userId;

	String installationId;
	String applicationId;

	private String username;

	private String password;

	private String host;

	private String port;

	private boolean useSecure;

	private boolean cleanUp;

	// Used when accessing the pending intents
	AlarmManager alarmManager;

	// Use of WifiLock
	private WifiManager.WifiLock wifiLock;

	ServiceBinder<ADPPushService> binder;

	// Connectivity receiver
	NetworkConnectionIntentReceiver networkReceiver;
	BroadcastReceiver screenStateReceiver;

	// Event bus handler
	EventBus eventBus = EventBus.getDefault();

	// is Screen on?
	static boolean screenOn = true;

	/**
	 * Loaded from preferences by loadSettings.
	 */
	private static boolean energySaverMode = false;

	/**
	 * Entries of the form topic + "_BAHDRPA_" + body, buffered by handleMessage on a fresh start
	 * and mirrored to the "pendingInAppMsgs" preference so deliverPendingInAppMessages can replay
	 * them.
	 */
	private Collection<String> inAppMessages = new CircularQueue<String>(400);

	/**
	 * Double-checked lazy singleton; the context passed on the first call is kept for the life of
	 * the instance, and later contexts are ignored.
	 */
	public static ADPPushService getInstance(Context ctx) {
		if (instance == null) {
			synchronized (ADPPushService.class) {
				if (instance == null) {
					instance = new ADPPushService(ctx);
				}
			}
		}
		return instance;
	}

	private ADPPushService(Context ctx) {
		this.context = ctx;

		// Init default reconnect Delay
		this.reconnectDelay = 2000L;

		// Loads credentials and connection settings at once, so the fields are populated before
		// any topic is built or a connection is attempted.
		reset();
	}

	/**
	 * Clears the shutdown flag so connectionLost may reconnect again, then reloads settings from
	 * preferences.
	 */
	final void reset() {
		this.cleanUp = false;
		loadSettings();
	}

	/**
	 * Message ids already handled, shared by all instances because it is static; handleMessage
	 * checks it to drop duplicates and persists it under "dataCache".
	 */
	static Collection<String> receivedIds = new CircularQueue<String>(200);

	static boolean isReceivedId(String id) {
		return receivedIds.contains(id);
	}

	static boolean isScreenOn() {
		return ADPPushService.screenOn;
	}

	/**
	 * Scans every running service for one whose class name matches PushService, so it reports the
	 * Android service, not whether this object holds a connection.
	 */
	public static boolean isRunning(Context context) {
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
			if (PushService.class.getName().equals(service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Does nothing while offline or while a connection exists or is being made; otherwise it
	 * starts a ConnectTask on the shared thread pool so the blocking connect stays off the calling
	 * thread.
	 */
	final void connectIfNeeded() {
		
		if (!NetworkInfoUtil.isConnected(context)) {
			// we are not online, nothing to do
			return;
		}

		if ((client != null && (client.isConnecting() || client.isConnected()))) {
			return;
		}

		new ConnectTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 0);
	}

	public boolean isConnected() {
		return (client != null && client.isConnected());
	}

	/**
	 * Every alarm intent targets PushService with request code 0 and differs only by action, so a
	 * PendingIntent rebuilt with the same action matches the earlier one, and cancel() removes the
	 * alarm that was set before.
	 */
	private PendingIntent buildServiceIntent(String action) {
		Intent alarmIntent = new Intent();
		alarmIntent.setClass(context, PushService.class);
		alarmIntent.setAction(action);
		return PendingIntent.getService(context, 0, alarmIntent, 0);
	}

	// Cancels the keep-alive alarm and releases the wifi lock
	final void cancelKeepAlive() {
		alarmManager.cancel(buildServiceIntent("KEEP_ALIVE"));
		if (wifiLock != null) {
			try {
				// A failed release is ignored, and the field is nulled either way so the next
				// scheduleKeepAlive acquires a new lock.
				wifiLock.release();
			} catch (Exception ex) {
			}
			wifiLock = null;
		}
	}

	// Schedules a reconnect with a doubling delay of at most two minutes
	public void scheduleReconnect() {

		// Starting at 2000 ms the delay becomes 4000, 8000 ... 64000, then 120000 (capped); the
		// call after a 120000 delay resets to 2000 and doubles to 4000, so the cycle starts again.
		if (reconnectDelay >= 2 * 60 * 1000) {
			reconnectDelay = 2000L;
		}

		reconnectDelay = Math.min(reconnectDelay * 2, 120 * 1000);

		PendingIntent pi = buildServiceIntent("RECONNECT");
		alarmManager.cancel(pi);
		// Cancelling first means at most one reconnect alarm is pending; RTC_WAKEUP wakes the
		// device when it fires.
		alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + reconnectDelay, pi);
	}

	public void cancelReconnect() {
		PendingIntent pi = buildServiceIntent("RECONNECT");
		alarmManager.cancel(pi);
	}

	/**
	 * Behaves like connectIfNeeded, and is the path used by connectionLost and
	 * reconnectIfScreenOn.
	 */
	final void reconnect() {
		if (!NetworkInfoUtil.isConnected(context)) {
			// we are not online, nothing to do
			return;
		}

		if (!(client != null && (client.isConnected() || client.isConnecting()))) {

			new ConnectTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 0);
		}

	}

	/**
	 * Cancels the keep-alive and reconnect alarms, releases the wifi lock, closes the connection,
	 * stops the push service and releases receivers and the binder
	 */
	final void shutdown() {
		// Set first so a connectionLost callback raised by the disconnect below does not start a
		// reconnect.
		this.cleanUp = true;

		cancelReconnect();
		cancelKeepAlive();

		if (client != null) {
			// The alarms are cancelled before this, so neither a keep-alive nor a reconnect fires
			// against the client being closed.
			client.disconnectExistingClient();

		}

		// close services
		context.stopService(new Intent(context, PushService.class));

		if (networkReceiver != null) {
			networkReceiver.unregister();
			networkReceiver = null;
		}
		if (screenStateReceiver != null) {
			context.unregisterReceiver(screenStateReceiver);
			screenStateReceiver = null;
		}

		if (binder != null) {
			binder.close();
			binder = null;
		}

		// Unregistering last stops further event-bus callbacks, such as DeviceIdChange restarts,
		// from reaching this object.
		eventBus.unregister(this);
	}

	/**
	 * Checks connected before connecting, so a client that reports both is shown as CONNECTED; a
	 * missing client reads as NOT_INITIALIZED.
	 */
	public ConnectionStatus getStatus() {
		synchronized (ADPPushService.class) {
			if (client == null) {
				return ConnectionStatus.NOT_INITIALIZED;
			}
			if (client.isConnected()) {
				return ConnectionStatus.CONNECTED;
			}
			if (client.isConnecting()) {
				return ConnectionStatus.CONNECTING;
			}
			return ConnectionStatus.DISCONNECTED;
		}

	}

	public void onEvent(String event) {

	}

	public void onEvent(DeviceEvents event) {
		switch (event) {

			case DeviceIdChange:
			// The restart runs one second later on a single background thread, not on the thread
			// that posted the event.
			scheduler.schedule(new RestartRunnable(this), 1, TimeUnit.SECONDS);
			break;

		}
	}

	/**
	 * Single-threaded, so scheduled restarts run one after another and never overlap.
	 */
	private static final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();

	public void onEvent(ServiceCommand event) {
		synchronized (ADPPushService.class) {
			// service commands need no handling here
		}

	}

	/**
	 * Replays the in-app messages buffered by handleMessage; each entry is split on the separator
	 * into topic and body, parsed and dispatched, and an entry that fails to split or parse is
	 * skipped without stopping the rest.
	 */
	final void deliverPendingInAppMessages() {
		Set<String> messages = getPrefs().getStringSet("pendingInAppMsgs", null);
		if (messages != null) {
			for (String pending : messages) {
				try {
					String[] data = pending.split("_BAHDRPA_");
					ChabokMessage msg = parseMessage(data[0], data[1]);
					dispatchMessage(msg, data[1]);
				} catch (Exception ex) {

				}

			}

			// The buffer is replaced and the preference is overwritten with the now empty set, so
			// replayed messages are not delivered again.
			inAppMessages = new CircularQueue<String>(400);
			getPrefs().edit()
					.putStringSet("pendingInAppMsgs", new HashSet<String>(Arrays.asList(inAppMessages.toArray(new String[inAppMessages.size()]))))
					.commit();

		}
	}
	
	
	public final class ConnectTask extends AsyncTask<Integer, String, Integer> {
		
		
		/**
		 * Runs on the creating thread; if the client is already connecting it leaves the flag
		 * untouched, otherwise it announces CONNECTING and sets the flag so connectIfNeeded and
		 * reconnect skip further tasks.
		 */
		public ConnectTask() {
			
			if (client != null) {
				if (client.connecting) {
					return;
				}
				eventBus.post(ConnectionStatus.CONNECTING);
				client.setConnecting(true);
			}
			
			
		}
		@Override
		protected final Integer doInBackground(Integer... params) {
			try {
				
				// Settings are reloaded so a connection uses credentials stored since the last
				// attempt.
				loadSettings();
				client.connect();

				eventBus.post(ConnectionStatus.CONNECTED);

				// Subscription and the offline replay both need a live connection, so they run
				// only after connect returns.
				subscribeAll(ADPPushService.this);

				publishOfflineMessages(ADPPushService.this);

			} catch (Exception e) {

				// The timeout is recognised from the exception text, so a wrapped
				// SocketTimeoutException is reported too.
				if (e.toString().contains("SocketTimeoutException")) {
					eventBus.post(ConnectionStatus.SOCKET_TIMEOUT);
					
				}

				// IllegalStateException comes from getClientId when an id is missing; retrying
				// cannot succeed until settings change, so no reconnect is scheduled for it.
				if (isOnline(ADPPushService.this) && !(e instanceof IllegalStateException)) {

					scheduleReconnect();
				}

			}

			client.setConnecting(false);

			return 0;
		}

	}

	public final class KeepAliveTask extends AsyncTask<Integer, String, Integer> {

		@Override
		protected final Integer doInBackground(Integer... params) {
			
			
			if (client.mqttClient == null) {
				return 0;
			}
			try {
				
				client.mqttClient.sendKeepAlive();
				scheduleKeepAlive(ADPPushService.this);
			} catch (Exception e) {

				// a failed ping is ignored

			}
			return 0;
		}

	}

	/**
	 * Picks the interval for the current network: on mobile, "ka-data" if stored and non-zero,
	 * else 180; otherwise "ka-wifi" or 300. For example, after the command "set-ka-data 60" a
	 * mobile connection gets 60 seconds.
	 */
	private short getKeepAliveInterval() {

		short keepAliveInterval = ADPPUSH_KA_WIFI;

		if (NetworkInfoUtil.isConnectedMobile(context)) {

			keepAliveInterval = (short) getPrefs().getInt("ka-data", 0);

			if (keepAliveInterval == 0)
				keepAliveInterval = ADPPUSH_KA_DATA;

		} else {

			keepAliveInterval = (short) getPrefs().getInt("ka-wifi", 0);
			if (keepAliveInterval == 0)
				keepAliveInterval = ADPPUSH_KA_WIFI;

		}

		return keepAliveInterval;

	}

	/**
	 * Decrypts the credential and id preferences through AdpPushClient; host and port are stored
	 * in plain text, and useSecure defaults to true when unset.
	 */
	private void loadSettings() {

		AdpPushClient pushClient = AdpPushClient.get();

		this.installationId = pushClient.getInstallationId();

		this.userId = pushClient.decrypt(getPrefs().getString("userId", null));

		this.applicationId = pushClient.decrypt(getPrefs().getString("applicationId", null));

		this.username = pushClient.decrypt(getPrefs().getString("username", null));

		this.password = pushClient.decrypt(getPrefs().getString("password", null));

		this.host = getPrefs().getString("host", null);

		this.port = getPrefs().getString("port", null);

		this.useSecure = getPrefs().getBoolean("useSecure", true);

		energySaverMode = getPrefs().getBoolean("energySaverMode", false);

		getKeepAliveInterval();

	}

	/**
	 * Chooses the message type by topic: "/delivery/" topics give a DeliveryMessage, and "/event/"
	 * topics give an EventMessage named by segment 3; for app/A/event/login/u1 that is name
	 * "login", channel "u1". Any other topic is parsed as a JSON PushMessage.
	 */
	private static ChabokMessage parseMessage(String topic, String messageBody) {

		ChabokMessage message = null;

		if (topic.contains("/delivery/")) {
			message = new DeliveryMessage(extractChannelName(topic), messageBody);
			message.setChannel(topic);
		} else if (topic.contains("/event/")) {
			message = new EventMessage(topic.split("/")[3], extractChannelName(topic), messageBody);
			message.setChannel(topic);
		} else {
			try {

				message = PushMessage.fromJson(messageBody, extractScopedChannel(topic));
			} catch (Throwable e) {

				// When the body cannot be parsed, a PushMessage is built whose body holds the
				// error text. Every such message has the same id, so handleMessage lets the first
				// through and then drops later ones while that id is still in receivedIds.
				String text = "error: " + e.getMessage() + " on received data " + messageBody;
				message = new PushMessage();
				message.setChannel(extractScopedChannel(topic));
				message.setId("fixMockUUID");
				((PushMessage) message).setBody(text);
				((PushMessage) message).setCreatedAt(System.currentTimeMillis());

			}

		}
		return message;

	}

	/**
	 * Only PushMessages raise a notification and are broadcast, with the package name as category
	 * so the broadcast targets this app's receivers; every message type goes to the event bus, but
	 * only when a subscriber for its class exists.
	 */
	private void dispatchMessage(ChabokMessage msg, String messageBody) {

		if (msg instanceof PushMessage) {

			PushMessage pushMessage = (PushMessage) msg;

			if (pushMessage.isNotify()) {
				AdpPushClient.get().notifyNewMessage(pushMessage);
			}

			Intent intent = new Intent();
			intent.setAction(msg.getIntentType());
			intent.addCategory(context.getPackageName());
			intent.putExtra("com.lorredex.push.client.MSGRECVD_TOPIC", msg.getChannel());
			intent.putExtra("com.lorredex.push.client.MSGRECVD_MSGBODY", messageBody);

			context.sendBroadcast(intent);

		}

		if (eventBus.hasSubscriberForEvent(msg.getClass())) {
			eventBus.post(msg);
		}

	}

	/**
	 * When offline, the raw topic is handed to a ConnectionEventHandler registered on the bus for
	 * later. When connected, the topic is expanded with buildChannelTopic and subscribed at once,
	 * and an invalid name throws IllegalArgumentException to the caller.
	 */
	final void subscribe(String topic, boolean localSubscription, Callback<String> callback) {

		synchronized (ADPPushService.class) {
			if (!isConnected()) {

				eventBus.register(new ConnectionEventHandler(this, topic, localSubscription, callback));

			} else {

				topic = buildChannelTopic(topic);

				new SubscribeTask(this, topic, localSubscription, callback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null, null, null);

			}

		}

	}

	/**
	 * Mirrors subscribe for event topics: it defers through DeferredEventSubscribe while offline,
	 * or subscribes app/<appId>/event/<eventName>/<subject> at once.
	 */
	final void subscribeEvent(String eventName, String subject, boolean sendLast, Callback<String> callback) {

		synchronized (ADPPushService.class) {
			if (!isConnected()) {

				eventBus.register(new DeferredEventSubscribe(this, eventName, subject, sendLast, callback));

			} else {

				String channel = buildEventTopic(eventName, subject);

				new EventSubscribeTask(this, channel, sendLast, callback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null, null, null);

			}

		}

	}

	/**
	 * Maps a channel name to a full topic: "news" gives app/A/user/public/news, "private/news"
	 * gives app/A/user/<userId>/news, and "team/news" gives app/A/user/public/news. Three or more
	 * segments throw. split drops trailing empty strings, so "news/" counts as one segment.
	 */
	final String buildChannelTopic(String channel) {

		String[] parts = channel.split("/");

		if (parts.length == 1) {
			return buildUserTopic("public", channel);
		} else if (parts.length == 2) {

			String subscription = "";

			// private/ channels belong to this user
			if (channel.contains("private/")) {
				subscription = buildUserTopic(userId, parts[1]);
			} else {
				subscription = buildUserTopic("public", parts[1]);
			}
			return subscription;
		}

		throw new IllegalArgumentException("Invalid Channel Name " + channel);
	}

	private String buildUserTopic(String userId, String channelName) {
		return new StringBuilder().append("app/").append(applicationId).append("/user/").append(userId).append("/")
				.append(channelName).toString();
	}

	/**
	 * Builds the topic of a user channel
	 * 
	 * @param channel
	 *            formated as channelName or userId/channelName
	 * @return correct topic
	 */
	final String buildUserChannelTopic(String channel) {

		String[] parts = channel.split("/");

		if (parts.length == 2) {
			return new StringBuilder().append("app/").append(applicationId).append("/user/").append(channel).toString();
		} else if (parts.length == 1) {
			return new StringBuilder().append("app/").append(applicationId).append("/user/").append(userId).append("/")
					.append(channel).toString();
		}

		throw new IllegalArgumentException("Invalid Channel Name " + channel);
	}

	final String buildEventTopic(String eventName, String subject) {
		return new StringBuilder().append("app/").append(applicationId).append("/event/").append(eventName).append("/").append(subject)
				.toString();
	}

	/**
	 * Returns segment 4; for app/A/delivery/u1/ch it yields "ch". A topic with fewer than five
	 * segments throws ArrayIndexOutOfBoundsException.
	 */
	private static String extractChannelName(String topic) {
		return topic.split("/")[4];
	}

	/**
	 * Joins segments 3 and 4, so app/A/user/public/news gives "public/news".
	 */
	private static String extractScopedChannel(String topic) {

		String[] subscriptionParts = topic.split("/");

		return new StringBuilder()
				.append(subscriptionParts[3])
				.append("/")
				.append(subscriptionParts[4])
				.toString();

	}

	/**
	 * Publish call from Public API
	 * 
	 * @param message
	 *            message to publish, sent to all users when it has no user
	 * @param callback
	 *            result callback
	 */

	public void publish(final PushMessage message, Callback<Boolean> callback) {

		if (message.getUser() == null || message.getUser().isEmpty()) {

			message.setUser("*");
		}

		String user = !message.getUser().equals("*") ? message.getUser() : "public";

		publishSafely(new StringBuilder().append("app/").append(applicationId)
				.append("/publish/").append(user).append("/")
				.append(message.getChannel()).toString(),
				message.toJson(), false, false, callback);

	}

	

	/**
	 * Publishes when connected, otherwise waits for the connection
	 * 
	 * @param topic
	 *            String, a subject to publish message
	 * @param message
	 *            String, a publish message
	 * @param persistent
	 *            boolean, passed on to the publish task
	 * @param retained
	 *            boolean, passed on to the publish task
	 * @param callback
	 *            result callback
	 */

	final void sendPublish(final String topic, final String message, final boolean persistent, final boolean retained,
			final Callback<Boolean> callback) {

		// While offline, the publish is kept in a PublishOnConnectListener that waits for the
		// connection. In addition, track topics such as app/A/track/login post a type-2 event with
		// eventName "login" so a fallback can send it, and client events request a fallback send.
		if (!isConnected()) {

			eventBus.register(new PublishOnConnectListener(this, message, topic, persistent, retained, callback));
			if (topic.contains("app/" + applicationId + "/track/")) {
				JSONObject jsonObject = new JSONObject();
				try {
					JSONObject msg = new JSONObject(message);
					msg.put("eventName", topic.split("/")[3]);
					jsonObject.put("type", 2);
					jsonObject.put("data", msg);
					eventBus.post(new ActionEvent(jsonObject, PushEvent.NotConnectedToPushTrackEvent));

				} catch (Exception e) {
					e.printStackTrace();
				}

			} else if (topic.contains("app/" + applicationId + "/event/clientEvent/")) {
				eventBus.post(PushEvent.NeedToSendWithFallbackRequest);
			}
			return;
		}

		new PublishTask(this, topic, message, persistent, retained, callback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null, null, null);

	}

	/**
	 * Wraps the caller's callback in PublishResultCallback. An exception thrown synchronously,
	 * such as a malformed track message, goes straight to the original callback's onFailure.
	 */
	final void publishSafely(final String topic, final String message, final boolean persistent, final boolean retained,
			final Callback<Boolean> callback) {

		try {
			sendPublish(topic, message, persistent, retained,
					new PublishResultCallback(this, callback, persistent, topic, message, retained));
		} catch (Exception ex) {
			callback.onFailure(ex);
		}
	}

	static long resetReconnectDelay(ADPPushService service) {
		service.reconnectDelay = 2000L;
		return 2000L;
	}

	static boolean isOnline(ADPPushService service) {
		return NetworkInfoUtil.isConnected(service.context);
	}

	/**
	 * Reconnects only while the screen is on, so no connection is forced with the screen off.
	 */
	static void reconnectIfScreenOn(ADPPushService service) {
		if (screenOn) {
			service.reconnect();
		}
	}

	// Returns {topics, qos levels}, or an empty array when the subscriptions are not dirty
	static Object[] getSubscriptionTopics(ADPPushService service) {
		Set<String> set = service.getPrefs().getStringSet("topics", new HashSet<String>());
		String[] channels = set.toArray(new String[set.size()]);
		SharedPreferences prefs = service.getPrefs();
		Integer qos = 1;
		if (!prefs.getBoolean("subscriptionDirty", true)) {
			return new Object[0];
		}
		List<String> topics = new ArrayList<String>();
		List<Integer> qosList = new ArrayList<Integer>();
		for (String channel : channels) {
			topics.add(service.buildUserChannelTopic(channel));
			qosList.add(qos);
		}
		topics.add(service.buildUserChannelTopic(service.installationId));
		qosList.add(qos);
		if (AdpPushClient.get().deliveryTopicEnabled()) {
			topics.add("app/" + service.applicationId + "/delivery/" + service.userId + "/#");
			qosList.add(qos);
		}
		int[] qosArray = new int[qosList.size()];
		int i = 0;
		for (Integer level : qosList) {
			qosArray[i] = level;
			i++;
		}
		return new Object[] { topics.toArray(new String[topics.size()]), qosArray };
	}

	/**
	 * Called once the subscriptions have succeeded, so the next connect skips them because the
	 * broker keeps the session.
	 */
	static void markSubscriptionsClean(ADPPushService service) {
		service.getPrefs().edit().putBoolean("subscriptionDirty", false).apply();
	}

	/**
	 * Copies the stored set before adding, because the instance returned by getStringSet must not
	 * be modified; entries use "_:_" as separator, e.g. "t_:_body_:_1_:_false".
	 */
	static void storeOfflineMessage(ADPPushService service, String topic, String message, boolean retained) {
		Collection<String> offlineMessages = new HashSet<String>(50);
		Set<String> set = service.getPrefs().getStringSet("offlineCache", null);
		if (set != null) {
			offlineMessages.addAll(set);
		}
		offlineMessages.add(topic + "_:_" + message + "_:_1_:_" + retained);
		service.getPrefs().edit()
				.putStringSet("offlineCache",
						new HashSet<String>(Arrays.asList(offlineMessages.toArray(new String[offlineMessages.size()]))))
				.apply();
	}

	/**
	 * Builds appId/userId/installationId; a missing part throws IllegalStateException, which
	 * ConnectTask treats as not worth retrying.
	 */
	static String getClientId(ADPPushService service) {
		if (service.applicationId == null) {
			throw new IllegalStateException("appId not set");
		}
		if (service.userId == null) {
			throw new IllegalStateException("userId not set");
		}
		if (service.installationId == null) {
			throw new IllegalStateException("installationId not set");
		}
		return service.applicationId + "/" + service.userId + "/" + service.installationId;
	}

	static void subscribeAll(ADPPushService service) {
		synchronized (ADPPushService.class) {
			if (!service.isConnected()) {
				return;
			}
			new SubscribeAllTask(service).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null, null, null);
		}
	}

	static void publishOfflineMessages(ADPPushService service) {
		Collection<String> offlineMessages = new HashSet<String>(50);

		Set<String> set = service.getPrefs().getStringSet("offlineCache", null);
		if (set != null) {
			offlineMessages.addAll(set);
		}

		// The cache is cleared before replay, so each stored entry is attempted once even if its
		// publish fails.
		service.getPrefs().edit().putStringSet("offlineCache", new HashSet<String>()).apply();

		for (String msg : offlineMessages) {
			String[] splits = msg.split("_:_");

			// Only entries that split into exactly four parts are replayed, so an entry whose
			// topic or body contains "_:_" is skipped. Entries are resent with persistent and
			// retained both false, whatever flag was stored.
			if (splits.length == 4) {

				String channel = splits[0];
				String messageBody = splits[1];

				try {
					service.sendPublish(channel, messageBody, false, false, new NullBooleanCallback(service));
				} catch (Exception ex) {
					// the message is dropped
				}

			}

		}
	}

	static void scheduleKeepAlive(ADPPushService service) {
		// The interval is in seconds, and multiplying a short by 1000 in int arithmetic stays
		// within range: at most 32767000 ms.
		long interval = service.getKeepAliveInterval() * 1000;

		PendingIntent pi = service.buildServiceIntent("KEEP_ALIVE");
		service.alarmManager.cancel(pi);
		// Before KitKat set() fires at the given time; from KitKat on set() may be batched, so
		// setExact keeps the ping on schedule.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			service.alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + interval, pi);
		} else {
			service.alarmManager.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + interval, pi);
		}
		// The Wi-Fi lock is acquired once and held until cancelKeepAlive releases it, so Wi-Fi
		// stays up between pings.
		if (service.wifiLock == null) {
			service.wifiLock = service.wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL, "PushService");
			service.wifiLock.acquire();
		}
	}

	static String getBrokerUri(ADPPushService service) {
		String scheme = service.useSecure ? "ssl://" : "tcp://";
		// Scheme, host and port are joined with nothing inserted, so any separator must be part of
		// the stored host or port values.
		return scheme + service.host + service.port;
	}

	/**
	 * Messages without an id are never dispatched. The id is recorded before the checks below, so
	 * a command, expired or buffered message is also treated as seen and ignored if it arrives
	 * again.
	 */
	static void handleMessage(ADPPushService service, String topic, String messageBody) {

		ChabokMessage msg = parseMessage(topic, messageBody);

		String id;
		try {

			if (msg.getId() != null) {

				id = msg.getId();

				boolean isNew;

				if (receivedIds.contains(id)) {
					isNew = false;
				} else {
					isNew = receivedIds.add(id);
					// Persist new messageId on sharedPreferences
					service.getPrefs().edit()
							.putStringSet("dataCache",
									new HashSet<String>(Arrays.asList(receivedIds.toArray(new String[receivedIds.size()]))))
							.apply();
				}

				if (isNew) {

					if (msg instanceof PushMessage) {

						PushMessage pushMessage = (PushMessage) msg;

						// A "chabokCmd" entry in the data makes the message a control command; it
						// is acted on and never shown to the app.
						if (pushMessage.getData() != null && pushMessage.getData().optString("chabokCmd", null) != null) {

							String[] splits = pushMessage.getData().optString("chabokCmd", "").split(" ");

							String command = splits[0];

							switch (command.toLowerCase()) {

								case "echo":
									String echo = "Please enter a text";

									String echoUserId = service.userId;

									// "echo u1 hello" publishes "hello" to user u1; any other
									// token count publishes the default text to the current user.
									if (splits.length == 3) {
										echoUserId = splits[1];
										echo = splits[2];
									}
									try {
										PushMessage echoMessage = new PushMessage();
										echoMessage.setId("push-command-" + System.currentTimeMillis());
										echoMessage.setCreatedAt(System.currentTimeMillis());
										echoMessage.setBody(echo);
										echoMessage.setChannel("default");
										echoMessage.setUser(echoUserId);
										service.publish(echoMessage, new SilentBooleanCallback(service));
									} catch (Exception e) {
										Log.e(TAG, "Error in echo command ", e);
									}

									break;

								case "set-ka-data":

									if (splits.length > 1) {
										// A non-numeric value or one above 32767 throws
										// NumberFormatException, and the outer catch drops the
										// message. A value of zero or below removes the override,
										// so the default interval applies again.
										short time = Short.valueOf(splits[1]);

										if (time > 0)
											service.getPrefs().edit().putInt("ka-data", time).commit();
										else
											service.getPrefs().edit().remove("ka-data").commit();
									}
									break;

								case "set-ka-wifi":
									if (splits.length > 1) {
										short time = Short.valueOf(splits[1]);

										if (time > 0)
											service.getPrefs().edit().putInt("ka-wifi", time).commit();
										else
											service.getPrefs().edit().remove("ka-wifi").commit();
									}
									break;
							}
							return;

						} else if (pushMessage.getExpireAt() > 0 && pushMessage.getExpireAt() < System.currentTimeMillis()) {

							return;

						} else if (pushMessage.getBody().startsWith("BIBB")) {
							return;

						} else if (pushMessage.isInApp() && AdpPushClient.get().isFreshStart()) {

							service.inAppMessages.add(topic + "_BAHDRPA_" + messageBody);
							service.getPrefs().edit()
									.putStringSet("pendingInAppMsgs",
											new HashSet<String>(Arrays.asList(service.inAppMessages.toArray(new String[service.inAppMessages.size()]))))
									.commit();
							return;

						}

					}

					service.dispatchMessage(msg, messageBody);

				}
			}
		} catch (Exception e) {

		}

	}

	/**
	 * The delivered payload must be JSON; a payload that fails to parse is only logged, and no
	 * event is posted.
	 */
	static void handleDeliveryComplete(ADPPushService service, Mqtt.DeliveryToken token) {
		try {
			if (token.getMessage() != null) {
				JSONObject json = new JSONObject(new String(token.getMessage().getPayload()));
				service.eventBus.post(new ActionEvent(json, PushEvent.PublishDelivered));
			}
		} catch (Mqtt.ClientException e) {

			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public final class MqttConnection implements Mqtt.ClientCallback {

		// This is where all the work happens
		Mqtt.Client mqttClient;

		/**
		 * Set by ConnectTask and cleared when the task ends or the connection is lost;
		 * isConnecting reads it to prevent overlapping connect attempts.
		 */
		boolean connecting;

		private boolean connectedOnMobile;

		/**
		 * Builds a client at once so isConnected has something to query; if the ids are missing
		 * the client stays null, and connect() builds a new one anyway.
		 */
		public MqttConnection() {
			try {

				this.connectedOnMobile = NetworkInfoUtil.isConnectedMobile(context);

				mqttClient = new Mqtt.DefaultClient(getBrokerUri(ADPPushService.this), getClientId(ADPPushService.this), null);

			} catch (Exception e) {
				// the client stays unset when initialization fails
			}
		}

		/**
		 * Disconnect waits at most 5000 ms and runs only when connected, but close always runs so
		 * the client's resources are freed; errors from both are ignored.
		 */
		public final void disconnectExistingClient() {

			if (mqttClient == null) {
				return;
			}
			/*
			 * This is a blocking call, so give it a timeout of 5 seconds.
			 */
			if (mqttClient.isConnected()) {
				try {
					mqttClient.disconnect(5000L);
					eventBus.post(ConnectionStatus.DISCONNECTED);
				} catch (Exception e) {
				}

			}

			try {
				mqttClient.close();
			} catch (Exception e) {
			}

		}

		/**
		 * Cancels both alarms first so neither fires against the client being replaced.
		 */
		public final void connect() throws Exception {

			// Stop pending keep-alive and reconnect alarms
			cancelKeepAlive();

			cancelReconnect();

			// The client of the previous connection is closed before it is replaced
			disconnectExistingClient();

			mqttClient = new Mqtt.DefaultClient(getBrokerUri(ADPPushService.this), getClientId(ADPPushService.this), null);

			mqttClient.setCallback(this);

			Mqtt.ConnectOptions options = new Mqtt.ConnectOptions();
			options.setBrokerVersion(Mqtt.ConnectOptions.MQTT_VERSION_3_1_1);
			options.setUserName(username);
			options.setPassword(password.toCharArray());
			// A persistent session lets the broker keep subscriptions across reconnects, which is
			// why getSubscriptionTopics can skip clean subscriptions.
			options.setCleanSession(false);
			options.setKeepAliveInterval(getKeepAliveInterval());
			options.setConnectionTimeout(CONNECTION_TIMEOUT);

			// try to connect
			mqttClient.connect(options);

			// Keep-alive starts only after connect returns, and the backoff returns to 2000 ms so
			// the next failure starts the cycle again.
			scheduleKeepAlive(ADPPushService.this);

			resetReconnectDelay(ADPPushService.this);

		}

		/**
		 * Checks if the MQTT client thinks it has an active connection
		 */
		public final boolean isConnected() {
			if (mqttClient == null) {
				return false;
			}
			return mqttClient.isConnected();
		}

		@Override
		public final void connectionLost(Throwable cause) {
			connecting = false;

			eventBus.post(ConnectionStatus.DISCONNECTED);

			cancelKeepAlive();

			// reconnect when online, the screen is on and we are not shutting down
			if (isOnline(ADPPushService.this) && screenOn && !cleanUp)
				reconnect();

		}

		@Override
		public final void messageArrived(String topic, Mqtt.Message message) throws Exception {

			scheduleKeepAlive(ADPPushService.this);

			handleMessage(ADPPushService.this, topic, new String(message.getPayload()));

		}

		@Override
		public final void deliveryComplete(Mqtt.DeliveryToken token) {

			scheduleKeepAlive(ADPPushService.this);

			handleDeliveryComplete(ADPPushService.this, token);
		}

		public final void setConnecting(boolean connecting) {
			this.connecting = connecting;
		}

		public final boolean isConnecting() {
			return connecting;
		}

	}

	/**
	 * Every call looks up the same named private preferences file, so all readers and writers
	 * share one store.
	 */
	final SharedPreferences getPrefs() {

		return context.getSharedPreferences(rest.Repository.SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
	}

	WifiManager wifiManager;

	/**
	 * Holds the service only weakly, so a bound client does not keep it from being
	 * garbage-collected; close drops the reference during shutdown.
	 */
	public final class ServiceBinder<S> extends Binder {
		private WeakReference<S> serviceRef;

		public ServiceBinder(S service) {
			serviceRef = new WeakReference<S>(service);
		}

		public final S getService() {
			return serviceRef.get();
		}

		public final void close() {
			serviceRef = null;
		}
	}

}
