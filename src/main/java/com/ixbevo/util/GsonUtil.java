/*
 * Converts between JSON text and plain Java values using one shared Gson whose NaturalDeserializer
 * maps objects to HashMaps, arrays to Object[] and numbers to Integer, Long or Double. The toMap
 * overloads funnel into toObject and return null unless the top-level value is a JSON object.
 * Small helpers read values out of JsonElements with fallbacks, and two JsonReader helpers step
 * into and out of an object around a wanted key.
 */
package com.ixbevo.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.stream.JsonReader;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class GsonUtil {

	private static Gson gson = null;

	/**
	 * Consumes the opening brace and skips entries until a key equals node, then returns true with
	 * the reader positioned at that key's value. Returns false when the key is absent, leaving the
	 * closing brace unconsumed, and also on an IOException.
	 */
	public static boolean beginObjectAndSkipTo(JsonReader jr, String node) {

		boolean result = false;

		if (jr != null) {
			try {
				jr.beginObject();
				while (jr.hasNext()) {
					String key = jr.nextName();
					if (key.equals(node)) {
						result = true;
						break;

					} else {
						jr.skipValue();
					}
				}

			} catch (IOException x) {
			}
		}

		return result;
	}

	/**
	 * A null or non-primitive value gives null text, which parseIso8601 turns into null.
	 */
	public static Date getDate(JsonElement value, TimeZone tz) {
		String text = getString(value);
		return DateUtil.parseIso8601(text, tz);
	}

	/**
	 * Returns defaultValue for null, arrays, objects and values that do not convert, such as the
	 * string "abc"; getInt behaves the same way.
	 */
	public static double getDouble(JsonElement value, double defaultValue) {
		double ret = defaultValue;
		if (value != null && value.isJsonPrimitive()) {
			try {
				ret = value.getAsDouble();
			} catch (Exception x) {
			}
		}

		return ret;
	}

	public static Gson getGson() {
		if (gson == null) {
			synchronized (GsonUtil.class) {
				if (gson == null) {

					GsonBuilder gsonBuilder = new GsonBuilder();

					// Values read as Object become maps, Object[] arrays and natural primitives
					gsonBuilder.registerTypeAdapter(Object.class, new NaturalDeserializer());

					gson = gsonBuilder.create();
				}
			}
		}

		return gson;
	}

	public static int getInt(JsonElement value, int defaultValue) {
		int ret = defaultValue;
		if (value != null && value.isJsonPrimitive()) {
			try {
				ret = value.getAsInt();
			} catch (Exception x) {
			}
		}
		return ret;
	}

	/**
	 * JSON null, arrays and objects give null, while numbers and booleans come back as their text.
	 */
	public static String getString(JsonElement value) {
		String ret = null;
		if (value != null && value.isJsonPrimitive()) {
			ret = value.getAsString();
		}
		return ret;
	}

	/**
	 * Pairs with beginObjectAndSkipTo once the wanted value has been consumed: it skips the
	 * remaining entries and the closing brace, and returns false on an IOException.
	 */
	public static boolean skipRestOfObjectAndEndObject(JsonReader jr) {
		boolean result = false;

		if (jr != null) {
			try {
				while (jr.hasNext()) {
					jr.nextName();
					jr.skipValue();
				}
				jr.endObject();
				result = true;

			} catch (IOException x) {
			}
		}

		return result;
	}

	public static Map<String, Object> toMap(byte[] data) {

		Map<String, Object> map = null;

		try {
			// The bytes are decoded as UTF-8. Malformed JSON is not caught here and propagates
			// from toObject.
			String jsonStr = new String(data, "UTF-8");
			map = toMap(jsonStr);

		} catch (UnsupportedEncodingException e) {
			Log.e("DSCC", "Error decoding string", e);
		}

		return map;
	}

	/**
	 * FileReader decodes with the platform default charset. I/O errors propagate, while a missing
	 * path, a directory or a non-object top level gives null.
	 */
	public static Map<String, Object> toMap(File file) throws IOException {
		Map<String, Object> map = null;

		if (file != null && file.isFile()) {
			Reader reader = null;
			try {
				reader = new FileReader(file);
				Object obj = GsonUtil.toObject(reader);
				if (obj instanceof Map) {
					@SuppressWarnings("unchecked")
					Map<String, Object> imap = (Map<String, Object>) obj;
					map = imap;
				}

			} finally {
				if (reader != null) {
					try {
						reader.close();
					} catch (IOException ignored) {
					}
				}
			}
		}

		return map;
	}

	public static Map<String, Object> toMap(InputStream is) {

		Map<String, Object> map = null;

		if (is != null) {

			Reader reader = null;

			try {
				// Assigning reader inside the call lets finally close it, which also closes the
				// stream. Any failure, including malformed JSON, is printed and gives null.
				Object obj = toObject(reader = new InputStreamReader(is));
				map = obj instanceof Map ? (Map<String, Object>) obj : null;

			} catch (Exception x) {
				x.printStackTrace();

			} finally {
				if (reader != null) {
					try {
						reader.close();
					} catch (IOException ignored) {
					}
				}
			}
		}

		return map;
	}

	public static Map<String, Object> toMap(String jsonStr) {
		Map<String, Object> map = null;

		Object obj = toObject(jsonStr);
		if (obj instanceof Map) {
			map = (Map<String, Object>) obj;
		}

		return map;
	}

	/**
	 * Same as toMap(File), except that any exception is printed and turned into null.
	 */
	public static Map<String, Object> toMapOrNull(File file) {

		Map<String, Object> map = null;

		try {
			map = toMap(file);

		} catch (Exception x) {
			x.printStackTrace();
		}

		return map;
	}

	public static Object toObject(Reader reader) {
		return reader == null ? null : getGson().fromJson(reader, Object.class);
	}

	/**
	 * Null or empty text gives null without calling Gson.
	 */
	public static Object toObject(String jsonStr) {
		Object result = null;

		if (jsonStr != null && jsonStr.length() != 0) {
			result = getGson().fromJson(jsonStr, Object.class);
		}

		return result;
	}

	public static String toString(List<?> list) {
		return list == null ? null : getGson().toJson(list);
	}

	public static String toString(Map<?, ?> map) {
		return map == null ? null : getGson().toJson(map);
	}

	/**
	 * Gson's default handling of Object parses every number to a Double, e.g. {1=1.0}.
	 * <p/>
	 * This deserializer turns objects into a Map, arrays into an Object[], and numbers into an
	 * Integer or Long when they are integral, otherwise a Double. Booleans and strings are kept as they are.
	 */
	public static class NaturalDeserializer implements JsonDeserializer<Object> {

		@Override
		public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {

			Object result = null;

			if (json.isJsonNull()) {
				result = null;

			} else if (json.isJsonPrimitive()) {
				result = handlePrimitive(json.getAsJsonPrimitive());

			} else if (json.isJsonArray()) {
				result = handleArray(json.getAsJsonArray(), context);

			} else {
				result = handleObject(json.getAsJsonObject(), context);
			}

			return result;
		}

		/**
		 * context.deserialize with Object.class routes each element back through this
		 * deserializer, so nested values follow the same rules.
		 */
		private Object handleArray(JsonArray json, JsonDeserializationContext context) {
			Object[] array = new Object[json.size()];
			for (int i = 0; i < array.length; i++) {
				array[i] = context.deserialize(json.get(i), Object.class);
			}
			return array;
		}

		private Object handleObject(JsonObject json, JsonDeserializationContext context) {
			// A HashMap does not keep the JSON key order.
			Map<String, Object> map = new HashMap<String, Object>();

			for (Map.Entry<String, JsonElement> entry : json.entrySet()) {
				map.put(entry.getKey(), context.deserialize(entry.getValue(), Object.class));
			}

			return map;
		}

		private Object handlePrimitive(JsonPrimitive json) {
			if (json.isBoolean()) {
				return json.getAsBoolean();

			} else if (json.isString()) {
				return json.getAsString();

			} else {
				// 5 and 1.0 become Integer 5 and Integer 1. 3000000000 fails intValueExact and
				// becomes a Long. 2.5 fails toBigIntegerExact and becomes a Double. An integral
				// value beyond the long range, such as 1e20, fails longValueExact, lands in the
				// outer catch and becomes Double 1.0E20.
				BigDecimal bigDec = json.getAsBigDecimal();

				// Find out the type of the value.
				try {
					bigDec.toBigIntegerExact();

					try {
						return bigDec.intValueExact();
					} catch (ArithmeticException e) {
					}
					return bigDec.longValueExact();

				} catch (ArithmeticException e) {
				}

				return bigDec.doubleValue();
			}
		}
	}

}
