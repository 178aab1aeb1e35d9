/*
 * One version entry with a code and a status, both strings, which Gson matches to the capitalised
 * keys "VersionCode" and "Status".
 */
package com.ixbevo.express.model.VersionInfo;

public class VersionDetail {

	private String VersionCode;
	private String Status;
	public String getStatus() {
		return Status;
	}
	public void setStatus(String status) {
		Status = status;
	}
	public String getVersionCode() {
		return VersionCode;
	}
	public void setVersionCode(String versionCode) {
		VersionCode = versionCode;
	}
	
}
