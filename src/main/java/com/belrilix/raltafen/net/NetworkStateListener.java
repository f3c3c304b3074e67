/*
 * Gives empty default callbacks, so subclasses override only the network events they care about.
 */
package com.belrilix.raltafen.net;

/**
 * 网络连接状态监听器
 */
public class NetworkStateListener {
	public void onNetTypeChanged(NetType netType) {

	}

	public void onDisconnected() {

	}
}
