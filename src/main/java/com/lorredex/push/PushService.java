/*
 * Android Service that serves as the command entry point for the push connection held by the
 * ADPPushService singleton. Callers send string actions through performAction, and onStartCommand
 * turns each one into a connect, restart, keep-alive, reconnect, disconnect or shutdown on that
 * singleton. onCreate prepares the singleton by resetting it, attaching the wifi and alarm
 * managers, restoring cached ids, registering the bus and broadcast receivers and creating the
 * connection if none exists. Stickiness follows the client's shouldBeSticky.
 */
package com.lorredex.push;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.IBinder;

import java.util.Set;

public class PushService extends Service {

    private static final String serviceName = "com.lorredex.push.PushService";

    /**
     * Uses an explicit intent to this service. An action that matches no case in onStartCommand
     * falls to the default branch and does nothing.
     */
    public static void performAction(Context context, String action) {
        Intent intent = new Intent(context, PushService.class);
        intent.setAction(action);
        context.startService(intent);
    }

    /**
     * Looks through the running services for this class's name and returns true at the first
     * match.
     */
    public static boolean isRunning(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (PushService.class.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported, so other components reach the service only through start
        // intents.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        final ADPPushService pushService = ADPPushService.getInstance(PushService.this);

        pushService.reset();
        pushService.wifiManager = (WifiManager) pushService.context.getSystemService(Context.WIFI_SERVICE);
        pushService.alarmManager = (AlarmManager) pushService.context.getSystemService(Context.ALARM_SERVICE);
        pushService.cancelKeepAlive();
        pushService.cancelReconnect();

        // Restores the ids saved under "dataCache" into the static receivedIds set. A missing
        // entry leaves the set unchanged.
        final Set<String> dataCache = pushService.getPrefs().getStringSet("dataCache", null);
        if (dataCache != null)
            ADPPushService.receivedIds.addAll(dataCache);

        pushService.eventBus.register(pushService);
        pushService.binder = pushService.new ServiceBinder<>(pushService);
        // Created only once per ADPPushService instance, because the constructor registers the
        // receiver immediately and a second one would deliver every change twice.
        if (pushService.networkReceiver == null) {
            pushService.networkReceiver = new NetworkConnectionIntentReceiver(pushService.context, new ConnectivityReceiver(pushService));
        }

        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        // Unlike the network receiver, the screen receiver is replaced and registered on every
        // onCreate.
        pushService.screenStateReceiver = new ScreenStateReceiver(pushService);
        pushService.context.registerReceiver(pushService.screenStateReceiver, intentFilter);
        // The MQTT connection is static and kept across service instances; it is created only when
        // it is missing.
        if (ADPPushService.client == null)
            ADPPushService.client = pushService.new MqttConnection();

        pushService.deliverPendingInAppMessages();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, which Android sends when it restarts a sticky service, or an intent with
        // no action goes to the else branch and only connects if needed.
        if (intent != null && intent.getAction() != null) {
            switch (intent.getAction()) {
                case "START":
                    ADPPushService.getInstance(PushService.this).connectIfNeeded();
                    break;
                case "RESTART":
                    ADPPushService pushService = ADPPushService.getInstance(PushService.this);

                    // Restart happens only when the network is up. A client that is still
                    // connecting or is connected is disconnected first, so the new ConnectTask
                    // does not run alongside it.
                    if (NetworkInfoUtil.isConnected(pushService.context)) {
                        if (ADPPushService.client != null && (ADPPushService.client.isConnecting() || ADPPushService.client.isConnected())) {
                            ADPPushService.client.disconnectExistingClient();
                        }
                        pushService.new ConnectTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 0);
                    }
                    break;
                case "KEEP_ALIVE":
                    pushService = ADPPushService.getInstance(PushService.this);
                    // A keep-alive is sent only while the static client reports that it is
                    // connected.
                    if (ADPPushService.client.isConnected()) {
                        pushService.new KeepAliveTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 0);
                    }
                    break;
                case "RECONNECT":
                    ADPPushService.getInstance(PushService.this).reconnect();
                    break;
                case "DISCONNECT":
                    // Reconnect and keep-alive scheduling are cancelled before the disconnect, so
                    // neither one brings the connection back.
                    ADPPushService.getInstance(PushService.this).cancelReconnect();
                    ADPPushService.getInstance(PushService.this).cancelKeepAlive();
                    if (ADPPushService.client != null) {
                        ADPPushService.client.disconnectExistingClient();
                    }
                    break;
                case "BackgroundTimeExceeded":
                    ADPPushService.getInstance(PushService.this).shutdown();
                    break;
                default:
                    break;
            }
        } else {
            ADPPushService.getInstance(PushService.this).connectIfNeeded();
        }
        // START_STICKY makes Android recreate the service after it is killed, passing a null
        // intent. START_NOT_STICKY leaves it stopped.
        if (AdpPushClient.get().shouldBeSticky()) {
            return START_STICKY;
        }
        return START_NOT_STICKY;

    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // Removing the task shuts down the connection and dismisses the client. onLowMemory does
        // the same.
        ADPPushService.getInstance(PushService.this).shutdown();
        AdpPushClient.get().dismiss();
        super.onTaskRemoved(rootIntent);
    }

    @Override
    public void onLowMemory() {
        ADPPushService.getInstance(PushService.this).shutdown();
        AdpPushClient.get().dismiss();
        super.onLowMemory();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
    }

    @Override
    public void onDestroy() {
        ADPPushService.getInstance(PushService.this).shutdown();
        super.onDestroy();
    }
}
