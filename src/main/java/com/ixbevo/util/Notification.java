package com.ixbevo.util;

/**
 * Notification names posted through NotificationCenter. Each value must differ from every other
 * name.
 */
public class Notification {
	/**
	 * Posted when the device orientation changes.
	 */
	public final static String DeviceOrientationDidChange = "com.ixbevo.express.device.orientation.didChange";

	/**
	 * Posted when the app is opened through a deep link.
	 */
	public final static String DeepLinkOpenNotification = "com.ixbevo.express.app.open.deepLink";
}
