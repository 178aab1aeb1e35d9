package com.ixbevo.util;

import java.lang.ref.WeakReference;

/**
 * Holds one object either strongly or through a WeakReference. get() is null once the ref is
 * cleared or a weakly held object has been collected.
 */
public class Ref<T> {
	private T strong;
	private WeakReference<T> weak;

	public Ref() {
	}

	public Ref(T obj, boolean strong) {
		set(obj, strong);
	}

	public T get() {
		return strong != null ? strong : (weak != null ? weak.get() : null);
	}

	public void set(T obj, boolean strong) {
		this.strong = strong ? obj : null;
		this.weak = !strong && obj != null ? new WeakReference<T>(obj) : null;
	}

	public void setWeak(T obj) {
		set(obj, false);
	}

	public void setNull() {
		set(null, true);
	}

	public boolean isNull() {
		return get() == null;
	}

	public boolean isNotNull() {
		return !isNull();
	}
}
