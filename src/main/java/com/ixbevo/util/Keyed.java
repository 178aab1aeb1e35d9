/*
 * Anything that exposes a String key through getKey.
 */
package com.ixbevo.util;

public interface Keyed {
	String getKey();
}
