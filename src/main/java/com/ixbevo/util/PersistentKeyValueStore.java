/*
 * Keeps a map of values addressed by string keys, which MapUtil reads and writes using the "/"
 * path separator, and persists it as JSON via GsonUtil. load replaces the map with the file's
 * contents, save writes the serialized map, and save(delay) schedules save on a background
 * DelayedRunnable. Failures are stored in lastError instead of being thrown. lastError is reset at
 * the start of each load and save, so it reflects only the latest call.
 */
package com.ixbevo.util;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PersistentKeyValueStore {
	protected File file;
	protected String keyPathSeparator = "/";
	protected Exception lastError;
	protected int saveNumber;

	/**
	 * Runs save() on a background task; because save is synchronized, it cannot interleave with
	 * edits.
	 */
	final DelayedRunnable saveTask = new DelayedRunnable() {
		@Override
		public void main() {
			PersistentKeyValueStore.this.save();
		}
	};

	/**
	 * May be null until getValues, put, remove or load creates or replaces it; the getters hand it
	 * to MapUtil as is.
	 */
	protected Map<String, Object> values;

	public PersistentKeyValueStore() {
	}

	public PersistentKeyValueStore(File file, Map<String, Object> values) {
		this.file = file;
		this.values = values;
	}

	public synchronized boolean getBoolean(String key, boolean defaultValue) {
		return MapUtil.getBoolean(values, key, defaultValue, keyPathSeparator);
	}

	public synchronized int getInt(String key, int defaultValue) {
		return MapUtil.getInt(values, key, defaultValue, keyPathSeparator);
	}

	public synchronized List<Object> getList(String key) {
		return MapUtil.getList(values, key, keyPathSeparator);
	}

	public synchronized long getLong(String key, long defaultValue) {
		return MapUtil.getLong(values, key, defaultValue, keyPathSeparator);
	}

	public synchronized Map<String, Object> getMap(String key) {
		return MapUtil.getMap(values, key, keyPathSeparator);
	}

	public synchronized Object getObject(String key) {
		return MapUtil.getObject(values, key, keyPathSeparator);
	}

	public synchronized String getSerializedJson() {
		return GsonUtil.toString(values);
	}

	public synchronized String getString(String key, String defaultValue) {
		return MapUtil.getString(values, key, defaultValue, keyPathSeparator);
	}

	public synchronized Map<String, Object> getValues() {
		if (values == null) {
			values = new HashMap<String, Object>();
		}

		return values;
	}

	/**
	 * A missing file or one that is not a regular file returns false and leaves values untouched,
	 * as does an IOException.
	 */
	public synchronized boolean load() {
		boolean result = false;

		lastError = null;

		if (file != null && file.isFile()) {
			try {
				values = GsonUtil.toMap(file);
				result = true;
			} catch (IOException e) {
				lastError = e;
			}
		}
		return result;
	}

	/**
	 * Creates the map on first use through getValues and returns this, so calls can be chained.
	 */
	public synchronized PersistentKeyValueStore put(String key, Object val) {
		Map<String, Object> map = getValues();
		MapUtil.putObject(map, key, val, true, keyPathSeparator);
		return this;
	}

	public synchronized PersistentKeyValueStore remove(String key) {
		Map<String, Object> map = getValues();
		MapUtil.removeKeys(map, keyPathSeparator, key);
		return this;
	}

	/**
	 * With no file it returns false. Any Exception from serializing or writing is caught, not only
	 * I/O errors.
	 */
	public synchronized boolean save() {
		boolean result = false;

		lastError = null;

		if (file != null) {
			try {
				String data = getSerializedJson();
				IOUtil.write(file, data, true);
				result = true;
			} catch (Exception ex) {
				lastError = ex;
			}
		}
		return result;
	}

	/**
	 * Not synchronized, since it only schedules the task; the write happens later under the lock.
	 */
	public void save(long delay) {
		saveTask.postInBackgroundDelayed(delay);
	}

	public void saveLater() {
		save(1);
	}

	/**
	 * Stores the caller's map itself, so later changes through either reference are shared.
	 */
	public synchronized void setValues(Map<String, Object> values) {
		this.values = values;
	}
}
