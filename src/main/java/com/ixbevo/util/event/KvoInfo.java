/*
 * Payload for a key-value event, naming the key with its old and new values.
 */
package com.ixbevo.util.event;

import android.text.TextUtils;

public class KvoInfo {
	public String key;
	public Object newValue;
	public Object oldValue;

	public boolean isKey(String key) {
		return TextUtils.equals(this.key, key);
	}
}
