/*
 * Wraps a VersionDetail list, which Gson reads from a "Versions" array inside DeviceDetail's
 * "versions" object.
 */
package com.ixbevo.express.model.VersionInfo;

import java.util.ArrayList;

public class Versions {

	private ArrayList<VersionDetail> Versions;

	public ArrayList<VersionDetail> getVersions() {
		return Versions;
	}

	public void setVersions(ArrayList<VersionDetail> versions) {
		Versions = versions;
	}
}
