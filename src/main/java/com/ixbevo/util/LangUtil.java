package com.ixbevo.util;

public class LangUtil {
	/** Null-safe equals: two nulls are equal. */
	public static boolean equals(Object a, Object b) {
		return a == null ? b == null : a.equals(b);
	}
}
