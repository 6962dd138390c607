package com.tortelin.evmotorist.https;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network state checks through ConnectivityManager.
 */
public class NetWorkHelper {

	/**
	 * True when the active network is connected.
	 */
	public static boolean isNetworkAvailable(Context context) {
		NetworkInfo info = getConnectivityManager(context).getActiveNetworkInfo();
		// There is no NetworkInfo when no network is active.
		return info != null && info.isConnected();
	}

	/**
	 * True when the mobile data network is connected.
	 */
	public static boolean isMobileDataEnable(Context context) throws Exception {
		return isConnected(context, ConnectivityManager.TYPE_MOBILE);
	}

	/**
	 * True when the wifi network is connected.
	 */
	public static boolean isWifiDataEnable(Context context) throws Exception {
		return isConnected(context, ConnectivityManager.TYPE_WIFI);
	}

	/**
	 * True when the active network is a mobile one that is roaming.
	 */
	public static boolean isNetworkRoaming(Context context) {
		NetworkInfo info = getConnectivityManager(context).getActiveNetworkInfo();
		// Roaming counts only on a mobile network, so wifi always gives false here.
		return info != null && info.getType() == ConnectivityManager.TYPE_MOBILE && info.isRoaming();
	}

	private static boolean isConnected(Context context, int type) {
		// Asks about this type even when it is not the active network. Null when the device has no
		// such network.
		NetworkInfo info = getConnectivityManager(context).getNetworkInfo(type);
		return info != null && info.isConnected();
	}

	private static ConnectivityManager getConnectivityManager(Context context) {
		return (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	}
}
