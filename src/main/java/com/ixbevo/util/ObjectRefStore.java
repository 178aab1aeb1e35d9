/*
 * Keeps objects by string key, each wrapped in a Ref that holds it strongly or weakly; all three
 * methods lock the store, so callers on different threads see one map.
 */
package com.ixbevo.util;

import java.util.HashMap;

/**
 * Objects by key, each held strongly or weakly (see Ref).
 */
public class ObjectRefStore {
	private final HashMap<String, Ref<Object>> refs = new HashMap<String, Ref<Object>>();

	public synchronized Object get(String key) {
		Ref<Object> ref = refs.get(key);
		return ref == null ? null : ref.get();
	}

	public synchronized void put(String key, Object value, boolean strong) {
		refs.put(key, new Ref<Object>(value, strong));
	}

	/**
	 * Removes the entry even when its weakly held object is already gone, returning null then.
	 */
	public synchronized Object pop(String key) {
		Ref<Object> ref = refs.remove(key);
		return ref == null ? null : ref.get();
	}
}
