/*
 * Answers Android connectivity questions through a ConnectivityManager fetched from a static
 * application context, and turns the system connectivity-change broadcast into a
 * NotificationCenter notification. init must run before any query, because each query reads
 * appContext without a null check. A missing service or missing network info is reported as not
 * connected, or as State.None.
 */
package com.ixbevo.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class Network {

	public static enum State {
		Mobile, None, Wifi
	}

	/**
	 * Observers subscribe under this name, because forwarded broadcasts are posted under their
	 * action string.
	 */
	public final static String NetworkStatusDidChangeNotification = ConnectivityManager.CONNECTIVITY_ACTION;

	private static Context appContext;

	/**
	 * Stores the context for later queries and asks the default center to forward the broadcast.
	 * Calling init again replaces the earlier forwarder, since registerBroadcastForward
	 * unregisters first.
	 */
	public static void init(Context ctx) {
		appContext = ctx;
		NotificationCenter.getDefaultNotificationCenter()
				.registerBroadcastForward(ctx,
						ConnectivityManager.CONNECTIVITY_ACTION);
	}

	/**
	 * Reports only the active network, so it is false when the service or active network info is
	 * unavailable.
	 */
	public static boolean isConnected() {
		boolean result = false;
		ConnectivityManager connectivityManager = (ConnectivityManager) appContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivityManager != null) {
			NetworkInfo info = connectivityManager.getActiveNetworkInfo();
			if (info != null) {
				result = info.isConnected();
			}
		}
		return result;
	}

	public static boolean isConnected(int networkType) {
		boolean result = false;
		ConnectivityManager connectivityManager = (ConnectivityManager) appContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivityManager != null) {
			NetworkInfo info = connectivityManager.getNetworkInfo(networkType);
			if (info != null) {
				result = info.isConnected();
			}
		}
		return result;
	}

	public static boolean isConnectedToMobile() {
		return isConnected(ConnectivityManager.TYPE_MOBILE);
	}

	public static boolean isConnectedToWifi() {
		return isConnected(ConnectivityManager.TYPE_WIFI);
	}

	/**
	 * Wi-Fi is checked before mobile, so a device connected to both reports Wifi. Unlike the other
	 * queries this is an instance method, but it reads the same static context.
	 */
	public State getConnectionState() {
		State result;
		ConnectivityManager connectivityManager = (ConnectivityManager) appContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivityManager == null) {
			result = State.None;
		} else {
			NetworkInfo info = connectivityManager
					.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			if (info == null || !info.isConnected()) {
				info = connectivityManager
						.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
				if (info == null || !info.isConnected()) {
					result = State.None;
				} else {
					result = State.Mobile;
				}
			} else {
				result = State.Wifi;
			}
		}
		return result;
	}
}
