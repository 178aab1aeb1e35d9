/*
 * Holds one DeviceDetail per platform; with no annotations, Gson fills them from keys named
 * exactly "Android" and "iPhone".
 */
package com.ixbevo.express.model.VersionInfo;

public class Devices {

	private DeviceDetail Android;
	private DeviceDetail iPhone;
	public DeviceDetail getAndroid() {
		return Android;
	}
	public void setAndroid(DeviceDetail android) {
		Android = android;
	}
	public DeviceDetail getiPhone() {
		return iPhone;
	}
	public void setiPhone(DeviceDetail iPhone) {
		this.iPhone = iPhone;
	}
}
