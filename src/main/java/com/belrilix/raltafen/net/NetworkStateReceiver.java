/*
 * Receives connectivity broadcasts, records in static fields whether the device is connected and
 * what network type it uses, and then notifies a static listener list. register attaches one
 * shared receiver to the application context for the system connectivity action and for a second
 * custom action, and unregister removes it. Because all state is static, every instance and caller
 * sees the same flag, type and listeners.
 */
package com.belrilix.raltafen.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import java.util.ArrayList;

/**
 * 网络状态监听的广播接收器
 */
public class NetworkStateReceiver extends BroadcastReceiver {
	/**
	 * Shared instance used by register and unregister, created the first time it is needed.
	 */
	private static BroadcastReceiver receiver;
	/**
	 * Starts as false and stays false until a connected broadcast arrives.
	 */
	private static Boolean connected = false;
	/**
	 * Set only by connected broadcasts, so after a disconnect it still holds the last type seen.
	 */
	private static NetType currentNetType;
	private static ArrayList<NetworkStateListener> listeners = new ArrayList<>();

	public NetworkStateReceiver() {
	}

	private static BroadcastReceiver getReceiver() {
		if (receiver == null) {
			receiver = new NetworkStateReceiver();
		}
		return receiver;
	}

	@Override
	public void onReceive(final Context context, Intent intent) {
		// Records the instance the system delivered to as the shared receiver, which unregister
		// then removes.
		receiver = this;
		// Both registered actions are matched without regard to case, and any other action is
		// ignored.
		if (intent.getAction().equalsIgnoreCase(
				ConnectivityManager.CONNECTIVITY_ACTION)
				|| intent.getAction().equalsIgnoreCase(
						"hg.android.net.conn.CONNECTIVITY_CHANGE"
						)) {

			// 判断链接是否已断开
			if (!NetworkChecker.isConnected(context)) {
				connected = false;
			} else {
				// The type is stored before the flag, so the notification below sees both values
				// updated.
				currentNetType = NetworkChecker.getNetType(context);
				connected = true;
			}
			notifyListeners();
		}

	}

	public static void register(Context context) {
		IntentFilter filter = new IntentFilter();
		filter.addAction("hg.android.net.conn.CONNECTIVITY_CHANGE");
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		context.getApplicationContext().registerReceiver(getReceiver(), filter);
	}

	public static void unregister(Context context) {
		// Unregistering a receiver that is not registered throws, and that exception is swallowed,
		// so a repeated call has no visible effect.
		if (receiver != null) {
			try {
				context.getApplicationContext().unregisterReceiver(receiver);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * 判断是否连接
	 */
	public static Boolean isConnected() {
		return connected;
	}

	/**
	 * When connected, each non-null listener receives onNetTypeChanged with the current type. When
	 * disconnected, onDisconnected fires only if a type was recorded earlier, so a disconnect
	 * before any connected broadcast reaches no listener.
	 */
	private void notifyListeners() {
		for (int i = 0; i < listeners.size(); i++) {
			NetworkStateListener listener = listeners.get(i);
			if (listener != null) {
				if (isConnected()) {
					if (currentNetType != null) {
						listener.onNetTypeChanged(currentNetType);
					}
				} else {
					if (currentNetType != null) {
						listener.onDisconnected();
					}
				}
			}
		}
	}

	/**
	 * 添加监听器
	 */
	public static void addListener(NetworkStateListener listener) {
		// Rebuilds the list if it is null and ignores null listeners, while duplicate listeners
		// are kept.
		if (listeners == null) {
			listeners = new ArrayList<>();
		}
		if (listener != null) {
			listeners.add(listener);
		}
	}

	/**
	 * 清空监听器
	 */
	public static void clearListeners(){
		// Removes every listener, including ones added without going through NetworkManager.
		listeners.clear();
	}
}
