/*
 * Registers itself for connectivity-change broadcasts as soon as it is constructed and forwards
 * each broadcast to a ConnectivityListener.
 */
package com.lorredex.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;

public class NetworkConnectionIntentReceiver extends BroadcastReceiver {

	private ConnectivityListener connectionListener;
	private Context context;

	public NetworkConnectionIntentReceiver(Context context, ConnectivityListener listener) {
		connectionListener = listener;
		this.context = context;
		context.registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		PowerManager mgr = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		// A partial wake lock keeps the CPU awake while the listener runs. It is released as soon
		// as onChange returns, so work the listener hands to other threads is not covered.
		WakeLock wakeLock = mgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "BROKER");
		wakeLock.acquire();
		connectionListener.onChange(context, intent);
		wakeLock.release();
	}

	/**
	 * Must use the context that registered the receiver. Android throws IllegalArgumentException
	 * if a receiver is unregistered twice.
	 */
	public void unregister() {
		context.unregisterReceiver(this);
	}

}
