/*
 * Caches one device identifier for the process, filled by init from a Context, and reports whether
 * the screen counts as tablet-sized.
 */
package com.ixbevo.util;

import android.content.Context;
import android.content.res.Configuration;
import android.provider.Settings;
import android.telephony.TelephonyManager;

public class Device {

	private static String androidId = null;

	public static String getAndroidId() {
		return androidId;
	}

	/**
	 * Tries the telephony device id first and falls back to Settings.Secure.ANDROID_ID. Failures
	 * are swallowed, and once a value is stored, later calls change nothing.
	 */
	public static void init(Context ctx) {
		synchronized (Device.class) {
			if (androidId == null) {
				try {
					TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
					if (tm != null && tm.getDeviceId() != null) {
						androidId = tm.getDeviceId();
					}
				} catch (Exception ignored) {
				}
			}
			if (androidId == null) {
				try {
					androidId = Settings.Secure.getString(ctx.getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
				} catch (Exception ignored) {
				}
			}
		}
	}

	public static boolean isTablet() {
		int screenLayout = UIUtil.getScreenLayoutSize();
		boolean xlarge = screenLayout == Configuration.SCREENLAYOUT_SIZE_XLARGE;
		boolean large = screenLayout == Configuration.SCREENLAYOUT_SIZE_LARGE;
		return xlarge || large;
	}

}
