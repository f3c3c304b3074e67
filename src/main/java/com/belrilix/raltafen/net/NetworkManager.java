/*
 * Provides a lazily created singleton that registers the shared connectivity receiver and adds a
 * listener that shows a toast when the connection drops. Callers must call init with a context
 * before registerListener or release. release unregisters the receiver and empties the receiver's
 * whole listener list, not only this manager's listener.
 */
package com.belrilix.raltafen.net;

import android.content.Context;

import com.raltafen.util.ToastUtils;

/**
 * 处理网络连接的管理器
 */
public class NetworkManager {
	/**
	 * Saved by init so that release can unregister through the same application context.
	 */
	private Context context;
	private static NetworkManager instance;
	/**
	 * Changes of network type are ignored here, and only a disconnect produces user feedback.
	 */
	private NetworkStateListener listener = new NetworkStateListener() {
		@Override
		public void onNetTypeChanged(NetType netType) {
			// 网络类型变化时不做处理
		}

		@Override
		public void onDisconnected() {
			super.onDisconnected();
			// 网络已断开
			ToastUtils.showShort("网络已断开，请检查网络设置！");
		}
	};

	private NetworkManager() {

	}

	/**
	 * 单例模式，获取实例必须先init
	 */
	public static NetworkManager getInstance() {
		// The second check inside the lock makes sure that only the first caller to reach it
		// creates the instance.
		if (instance == null) {
			synchronized (NetworkManager.class) {
				if (instance == null) {
					instance = new NetworkManager();
				}
			}
		}
		return instance;
	}

	/**
	 * 初始化，context为空时返回null
	 */
	public NetworkManager init(Context context) {
		// With a null context nothing is registered and null is returned, so a chained
		// getInstance().init(ctx).registerListener() throws NullPointerException.
		if (context == null) {
			return null;
		}
		this.context = context;
		NetworkStateReceiver.register(this.context);
		return this;
	}

	/**
	 * 注册监听器
	 */
	public void registerListener() {
		// Each call adds the same listener object again, so calling this twice gives two toasts
		// for each disconnect.
		NetworkStateReceiver.addListener(listener);
	}

	/**
	 * 注销广播并清空监听器
	 */
	public void release() {
		NetworkStateReceiver.unregister(context);
		NetworkStateReceiver.clearListeners();
	}
}
