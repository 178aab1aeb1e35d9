/*
 * Gson model for one platform's version-info entry: the update prompt's texts and buttons,
 * download link, alert interval, latest version and a nested Versions list.
 */
package com.ixbevo.express.model.VersionInfo;

import com.google.gson.annotations.SerializedName;

public class DeviceDetail {

	@SerializedName("alert-interval")private String alertInterval;
	/**
	 * Carries no annotation, so Gson matches it by the field name "versions" and parses that
	 * object into Versions.
	 */
	private Versions versions;
	@SerializedName("download-link")private String downloadlink;
	@SerializedName("download-button")private String downloadButton;
	@SerializedName("cancel-button")private String cancelButton;
	@SerializedName("latest-version")private String latestVersion;
	@SerializedName("download-message-3")private String downloadMessage3;
	@SerializedName("download-message-4")private String downloadMessage4;
	
	public String getAlertInterval() {
		return alertInterval;
	}
	public void setAlertInterval(String alertInterval) {
		this.alertInterval = alertInterval;
	}
	public String getCancelButton() {
		return cancelButton;
	}
	public void setCancelButton(String cancelButton) {
		this.cancelButton = cancelButton;
	}
	public String getDownloadButton() {
		return downloadButton;
	}
	public void setDownloadButton(String downloadButton) {
		this.downloadButton = downloadButton;
	}
	public String getDownloadMessage3() {
		return downloadMessage3;
	}
	public void setDownloadMessage3(String downloadMessage3) {
		this.downloadMessage3 = downloadMessage3;
	}
	public String getDownloadMessage4() {
		return downloadMessage4;
	}
	public void setDownloadMessage4(String downloadMessage4) {
		this.downloadMessage4 = downloadMessage4;
	}
	public String getDownloadlink() {
		return downloadlink;
	}
	public void setDownloadlink(String downloadlink) {
		this.downloadlink = downloadlink;
	}
	public String getLatestVersion() {
		return latestVersion;
	}
	public void setLatestVersion(String latestVersion) {
		this.latestVersion = latestVersion;
	}
	public Versions getVersions() {
		return versions;
	}
	public void setVersions(Versions version) {
		this.versions = version;
	}
	
}
