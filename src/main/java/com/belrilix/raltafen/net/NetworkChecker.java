/*
 * Reports whether the device's active network is connected and classifies it as Wi-Fi or a mobile
 * generation. Both public methods share one NetworkInfo lookup through ConnectivityManager.
 */
package com.belrilix.raltafen.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * 查询当前网络连接状态和网络类型
 */
public class NetworkChecker {

	/**
	 * 是否有可用的网络连接
	 */
	public static boolean isConnected(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		return info != null && info.isConnected();
	}

	/**
	 * 当前网络类型
	 */
	public static NetType getNetType(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		// No active network, or one that is not yet connected, counts as unknown instead of
		// failing.
		if (info == null || !info.isConnected()) {
			return NetType.NETWORK_UNKNOWN;
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return NetType.NETWORK_WIFI;
		}
		// Any type other than Wi-Fi or mobile, such as Ethernet, also maps to unknown.
		if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
			return NetType.NETWORK_UNKNOWN;
		}
		// The mobile subtype picks the generation. For example, NETWORK_TYPE_HSPA falls in the 3G
		// group and LTE alone gives 4G, while any unlisted subtype falls to unknown.
		switch (info.getSubtype()) {
			case TelephonyManager.NETWORK_TYPE_GPRS:
			case TelephonyManager.NETWORK_TYPE_EDGE:
			case TelephonyManager.NETWORK_TYPE_CDMA:
			case TelephonyManager.NETWORK_TYPE_1xRTT:
			case TelephonyManager.NETWORK_TYPE_IDEN:
				return NetType.NETWORK_2_G;
			case TelephonyManager.NETWORK_TYPE_UMTS:
			case TelephonyManager.NETWORK_TYPE_EVDO_0:
			case TelephonyManager.NETWORK_TYPE_EVDO_A:
			case TelephonyManager.NETWORK_TYPE_EVDO_B:
			case TelephonyManager.NETWORK_TYPE_HSDPA:
			case TelephonyManager.NETWORK_TYPE_HSUPA:
			case TelephonyManager.NETWORK_TYPE_HSPA:
			case TelephonyManager.NETWORK_TYPE_EHRPD:
			case TelephonyManager.NETWORK_TYPE_HSPAP:
				return NetType.NETWORK_3_G;
			case TelephonyManager.NETWORK_TYPE_LTE:
				return NetType.NETWORK_4_G;
			default:
				return NetType.NETWORK_UNKNOWN;
		}
	}

	private static NetworkInfo getActiveNetworkInfo(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null ConnectivityManager yields null, which both callers treat as not connected.
		return manager == null ? null : manager.getActiveNetworkInfo();
	}
}
