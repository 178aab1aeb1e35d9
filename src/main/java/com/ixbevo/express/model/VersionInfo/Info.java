package com.ixbevo.express.model.VersionInfo;

public class Info {

	private String copyright_tc;
	private String copyright_en;
	/**
	 * Holds the per-platform details. It stays null when the input has no devices entry.
	 */
	private Devices devices;

	public Devices getDevices() {
		return devices;
	}
	public void setDevices(Devices devices) {
		this.devices = devices;
	}
}
