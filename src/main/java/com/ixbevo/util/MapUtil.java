package com.ixbevo.util;

import android.net.Uri;
import android.text.TextUtils;

import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This class provides static utility methods for creating and 
 * reading map objects. 
 *
 */

public class MapUtil {
	private static final String TAG = "NewsUtil";

	/** 
	 * Encode all values in a map for which is a String with URI component 
	 * encoding.  The values in the given map will be updated and 
	 * can be accessed with normal item access methods. 
	 * 
	 * @param map	input and output.
	 */
	public static void encodeURIComponent(Map<String, Object> map) {
		if (map != null) {
			Object value;
			String s, encoded;
			// put() on a key already present only replaces its value, so iterating keySet() goes
			// on unaffected.
			for (String key : map.keySet()) {
				value = map.get(key);
				if (value instanceof String) {
					s = (String)value;
					encoded = StringUtil.encodeURIComponent(s);
					map.put(key, encoded);
				}
			}
		}
	}
	
	public static boolean getBoolean(Map<String, Object> map, String key, boolean defaultValue, String separator) {
		Object value = MapUtil.getObject(map, key, separator);
		return TypeUtil.toBoolean(value, defaultValue);
	}

	public static int getColor(Map<String, Object> map, String key, String pathSeparator, 
			int defaultColor) {
		String colorStr = getString(map, key, pathSeparator);
		return UIUtil.parseColor(colorStr, defaultColor);
	}
	
	public static Date getDate(Map<String, Object> map, SimpleDateFormat sdf, String keyPath, String separator) {
		String str = getString(map, keyPath, separator);
		return TypeUtil.toDate(str, sdf);
	}
	
	public static Date getDate(Map<String, Object> map, TimeZone tz, String keyPath, String separator) {
		String str = getString(map, keyPath, separator);
		return DateUtil.parseIso8601(str, tz);
	}
	
	/**
	 * Gets the value of an entry in the map with a double type. 
	 * 
	 * @param map a map.
	 * @param key	path to the value in the map.
	 * @param defaultValue	returned when the entry is missing or 
	 * 			when the entry cannot be converted to double value.
	 * @param separator	separator in the key path.  If null or empty, the key is used as is.
	 * 
	 * @return	value of the entry, or the default value 
	 * 			when the entry is missing or has non-double value.
	 */
	public static double getDouble(Map<String, Object> map, String key, double defaultValue, String separator) {
		return TypeUtil.toDouble(getObject(map, key, separator), defaultValue);
	}
	
	public static float getFloat(Map<String, Object> map, String key, float defaultValue, String separator) {
		return TypeUtil.toFloat(getObject(map, key, separator), defaultValue);
	}

	/**
	 * Gets the value of an entry in the map with an integer type. 
	 * 
	 * @param map a map.
	 * @param key	key to the value in the map.
	 * @param defaultValue	returned when the entry is missing or when value cannot be converted to int.
	 * 
	 * @return	value of the entry, or the default value when the entry is missing.
	 */
	public static <Key> int getInt(Map<Key, ? extends Object> map, Key key, int defaultValue) {
		int ret = defaultValue;
		if (map != null) {
			Object val = map.get(key);
			// The key is used directly: no path splitting or array notation, unlike the overload
			// with a separator.
			if (val != null)
			{
				// Numbers are narrowed with intValue(), so 3.9 becomes 3 and out-of-range longs
				// wrap.
				if (val instanceof Number) {
				Number num = (Number)val;
				ret = num.intValue();
				}
				else {
					String s = val.toString();
					ret = TypeUtil.toInt(s, defaultValue);
				}
			}
		}
		return(ret);
	}

	/**
	 * Gets an int value from an object map.
	 * 
	 * @param map	a map.
	 * @param key	key to the value in the map.
	 * @param defaultValue	value to return when the value cannot be obtained or cannot be converted to int.
	 * @param separator	separator used in the given key path.
	 * 
	 * @return	the int value in the map, or default value is none found.
	 */
	public static int getInt(Map<String, Object> map, String key, 
			int defaultValue, String separator) {
		return TypeUtil.toInt(getObject(map, key, separator), defaultValue);
	}
	
	/**
	 * Gets the value of an entry in the map with a List type. 
	 * This method will first get the object by means of getObject(), 
	 * then convert it to a List.
	 * 
	 * @param map	a map.
	 * @param keyPath	path to the value in the map.  
	 * 			It can be a compound key path.
	 * @param separator	separator in the key path.  If null or empty, the key path is used as a plain key.
	 * 
	 * @return	value of the entry as a List, or null when the entry is missing, or 
	 * 			if the object in the entry is not a List.
	 */
	@SuppressWarnings("unchecked")
	public static List<Object> getList(Map<String, Object> map, String keyPath, String separator) {
		Object obj = getObject(map, keyPath, separator);
		List<Object> lst = null;
		if (obj instanceof List<?>) {
			lst = (List<Object>) obj;
		}
		return lst;
	}

	/**
	 * Get an object in a list that is the value of an entry in the map. 
	 * 
	 * @param map	a map.
	 * @param arrayNotation	a key, optionally followed by indices in Javascript 
	 * 			array notation ("[N]" including the brackets where N is an integer 
	 * 			starting from 0).  For example, "c[3][2]" means the list under key "c", 
	 * 			then the object at index 3 in it, for which is also a list, 
	 * 			and finally the object at index 2 in that list. 
	 * 
	 * @return	Value of the entry.  Null is returned if there is no list under the key, 
	 * 			or if the value does not exist.
	 */
	public static Object getListElement(Map<String, Object> map, String arrayNotation) {
		Object value = null;	
		// A null map or empty notation gives null.
		if ((map != null) && (! TextUtils.isEmpty(arrayNotation))) {
			int firstBracket = arrayNotation.indexOf("[");
			if (firstBracket < 0) {
				value = map.get(arrayNotation);
			}
			else {
				// For "c[3][2]" the key is "c" and the list under it is the starting value.
				String key = arrayNotation.substring(0, firstBracket);		
				value = MapUtil.getList(map, key, null);	
				if (value != null) {
					// Only non-negative decimal indices in brackets match; other text is skipped,
					// so "c[x][1]" reads c[1].
					Pattern ptn = Pattern.compile("\\[(\\d+)\\]");
					Matcher m = ptn.matcher(arrayNotation);
					while (m.find()) {	// Through: "c[n]", "[N]", and so on.
						int start = m.start() + 1;
						int end = m.end() - 1;	// We want only 'N' in '[N]'.
						// The fallback -1 is rejected by the range check below.
						int idx = TypeUtil.toInt(arrayNotation.substring(start, end), -1);
						if (value instanceof List<?>) {
							List<?> list = (List<?>) value;
							if ((idx < 0) || (idx >= list.size())) {
								value = null;
							}
							else {
								value = list.get(idx);
							}
							// A stored null element also ends the walk, so it reads the same as a
							// bad index.
							if (value == null) {	// Not inside the 'while' because value is used in further loops.
								break;	// Either user gives bad index, or index not found.
							}
						}	
						else {
							// This condition will happen, for example, if there is something like c[3][4], 
							// but c[3] is not a list.
							value = null;
							break;	
						}	
					}	
				}
			}	
		}
		return value;
	}
	
	public static long getLong(Map<String, Object> map, String key, long defaultValue, String separator) {
		return TypeUtil.toLong(getObject(map, key, separator), defaultValue);
	}

	/**
	 * Gets the value of an entry in the map with a sub-map type. 
	 * This method will first get the object by means of getObject(), 
	 * then convert it to a map.
	 * 
	 * @param map	a map.
	 * @param key	path to the value in the map.  
	 * 			It can be a compound key path.
	 * @param separator	separator in the key path.  If null or empty, the key is used as is.
	 * 
	 * @return	value of the entry as a Map, or null when the entry is missing, or 
	 * 			if the object in the entry is not a Map.
	 */
	@SuppressWarnings("unchecked")
	public static Map<String, Object> getMap(Map<String, Object> map, String key, String separator) {
		Object obj = MapUtil.getObject(map, key, separator);
		Map<String, Object> ret = null;
		if (obj instanceof Map<?, ?>) {
			ret = (Map<String, Object>) obj;
		}
		return ret;
	}

	/**
	 * Gets the value of an item in a map.  
	 * It is a general method to cover the cases for getString(), getInt(), 
	 * getMap(), and so on.
	 * 
	 * @param map	a map.
	 * @param path path to an item in the map.  Use Javascript array notation for indices.  
	 * 			For example, with separator "." the path "a.b.c" means that 
	 * 			the object with key "a" is a map, and it has an entry with key "b" 
	 * 			that is also a map, and then the object with key "c" in that map is the result.
	 * @param separator	separator in the key path.  If null or empty, the path is used as a plain key.
	 * 
	 * @return	the object in the map with the given key.  Null is returned when there is 
	 * 			no such entry in the map.  The map itself is returned if the path 
	 * 			equals the separator.
	 */
	public static Object getObject(Map<String, Object> map, String path, String separator) {
		// Starting from the map itself is what makes a path equal to the separator return the map.
		Object result = map;
		if ((map != null) && (! TextUtils.isEmpty(path))) {
			// Separator is null or empty, so the path is a plain key. 
			if (TextUtils.isEmpty(separator)) {
				result = map.get(path);
			}
			// A path equal to the separator refers to the map itself. 
			else if (! TextUtils.equals(path, separator)) {	
				// Single component, possibly with array indices.  
				if (path.indexOf(separator) < 0) {
					// A single component still goes through array notation, e.g. "items[0]" with
					// separator ".".
					result = getListElement(map, path);
				}
				else {
					// Each component is resolved by getListElement, so indices are allowed at any
					// level, e.g. "a.b[1].c".
					String[] pathComponents = StringUtil.splitBySeparator(path, separator);
					result = getObject(map, pathComponents);	
				}
			}	
		}
		else {
			result = null;
		}
		return result;
	}

	/**
	 * Gets the target object in a map that has an indefinite number of levels 
	 * between the root and the target. 
	 *  
	 * @param map input map.
	 * @param pathComponents	components to the target object from the root map.
	 * 
	 * @return	the target object, or null if it cannot be found.
	 */
	public static Object getObject(Map<String, Object> map, String[] pathComponents) {
		Object result = null;
		if ((map != null) && (pathComponents != null)) { 
			result = map;	
			for (String key : pathComponents) { 
				// A missing level ends the walk silently; a level that is not a map is logged, and
				// both give null.
				if (! (result instanceof Map<?, ?>)) {
					if (result != null) {
						Log.w(TAG, "Error accessing " + key + 
								": expecting a map, encountered a " + result.getClass() + 
								": " + result);
					}
					result = null;
					break;
				}
				@SuppressWarnings("unchecked")
				Map<String, Object> levelMap = (Map<String, Object>) result; 
				result = getListElement(levelMap, key); 
			}
		}
		return result;
	}
	
	public static String getString(Map<String, Object> map, String keyPath, String separator) {
		return getString(map, keyPath, null, separator);
	}
	
	public static String getString(Map<String, Object> map, String keyPath, String defaultValue, String separator) {
		String ret = defaultValue;
		Object obj = getObject(map, keyPath, separator);
		if (obj != null)
		{
			if (obj instanceof String) {
				ret = (String)obj;
			}
			else {
				// Non-strings become their toString(), e.g. Integer 5 gives "5"; a map or list
				// also gives text, not null.
				ret = obj.toString();
			}
		}
		return(ret);
	}
	
	public static String[] getStringArray(Map<String, Object> map, String keyPath, String separator) {
		String[] ret = null;
		Object obj = getObject(map, keyPath, separator);
		if (obj instanceof List<?>) {
			List<?> objs = (List<?>)obj;
			ArrayList<String> list = new ArrayList<String>(objs.size());
			for (Object child : objs) {
				if (child == null) {
					list.add(null);
				}
				else {
					list.add(child.toString());
				}
			}
			// Null items stay null, so the array length always equals the list size.
			ret = list.toArray(new String[0]);
		}
		return ret;
	}
	
	/**
	 * Gets the first non-null string using a list of keys to try. 
	 * 
	 * @param map	a map.
	 * @param keyPaths	keys to try in sequence.
	 * @param separator	separator in the key path.  If null or empty, each key path is used as a plain key.
	 * 
	 * @return	the first valid string using one of the keys, or null if none of the keys 
	 * 			produces a valid string.
	 */
	public static String getStringByTryingKeys(Map<String, Object> map, String[] keyPaths, String separator) {
		String ret = null;
		if (keyPaths != null) { 
			for (String key : keyPaths) {
				ret = getString(map, key, null, separator);
				// An empty string counts as found and stops the search.
				if (ret != null) {
					break;
				}
			}
		}
		return ret;
	}

	/**
	 * Gets the value of an entry in the map with a URL type. 
	 * This method will first get the value as a String using getString(), 
	 * then convert it to a URL.
	 * 
	 * @param map	a map.
	 * @param keyPath	path to the value in the map.  
	 * 			It can be a compound key path.
	 * @param separator	separator in the key path.  If null or empty, the key path is used as a plain key.
	 * 
	 * @return	value of the entry as a URL, or null when the entry is missing, or 
	 * 			if it cannot be converted to a URL.
	 */
	public static URL getURL(Map<String, Object> map, String keyPath, String separator) {
		String str = getString(map, keyPath, separator);
		return TypeUtil.toURL(str);
	}
	
	/**
	 * Gets a URI instance from a map.
	 * 
	 * @param map	A map
	 * @param keyPath	Path to the object.
	 * @param separator	Separator in the key path.
	 * 
	 * @return	A URI instance, or null if it cannot be found or created.
	 */
	public static Uri getUri(Map<String, Object> map, String keyPath, String separator) {
		String s = getString(map, keyPath, null, separator);
		return TypeUtil.toUri(s);
	}
	
	/**
	 * Merges entries in map #2 to map #1. 
	 * 
	 * @param map1	target map.
	 * @param map2	source map.
	 * @param overwritesExisting	Specify whether to overwrites 
	 * 			existing entries in map #1.  If false, the method will skip 
	 * 			the entry if the key is found in map #1.
	 */
	public static void mergeMaps(Map<String, Object> map1, Map<String, Object> map2, 
			boolean overwritesExisting) {
		if ((map1 != null) && (map2 != null)) {
			for (Map.Entry<String, Object> e : map2.entrySet()) { 
				String key = e.getKey();
				Object val = e.getValue();
				// When not overwriting, a key mapped to null in map1 is kept, because
				// containsKey() is true for it.
				if (overwritesExisting || (! map1.containsKey(key))) {
					map1.put(key, val);
				}
			}
		}
	}

	@SuppressWarnings("unchecked")
	private static void putObject(Map<String, Object> map, String arrayNotation, Object value, boolean removeIfNull) {
		if ((map != null) && (! TextUtils.isEmpty(arrayNotation))) {
			int firstBracket = arrayNotation.indexOf("[");
			if (firstBracket < 0) {
				if ((value == null) && removeIfNull) {
					map.remove(arrayNotation);
				}
				else {
					map.put(arrayNotation, value);
				}
			}
			else {
				String key = arrayNotation.substring(0, firstBracket);
				// The list must already exist under the key; this method never creates one.
				Object list = MapUtil.getList(map, key, null);
				if (list != null) {
					List<Object> lastList = null;
					int lastIdx = 0;
					boolean ok = true;
					Pattern ptn = Pattern.compile("\\[(\\d+)\\]");
					Matcher m = ptn.matcher(arrayNotation);
					while (m.find()) {	// Through: "c[n]", "[N]", and so on.
						if (list instanceof List<?>) {
							int start = m.start() + 1;
							int end = m.end() - 1;	// We want only 'N' in '[N]'.
							int idx = TypeUtil.toInt(arrayNotation.substring(start, end), -1);
							lastList = (List<Object>) list;
							lastIdx = idx;
							// Every index but the last must name an existing non-null element;
							// otherwise an error is logged and nothing is written.
							if ((idx < 0) || (idx >= lastList.size())) {
								list = null;
							}
							else {
								list = lastList.get(idx);
							}
							if ((list == null) && (m.end() < arrayNotation.length())) {	
								// Either user gives bad index, or index not found.
								// This statement is not inside the while condition because 
								// "list" is used in sub-loops.
								Log.e(TAG, 
									"!!! Failed to set object at path (index out of bounds): " + arrayNotation);
								ok = false;
								break;
							}						
						}	
						else {
							Log.e(TAG, "!!! Failed to set object at path (object not a list): " + arrayNotation);
							ok = false;
							break;
						}	
					}	
					// Replaces object at the index in the last level.
					if (ok && (lastList != null)) {
						if ((lastIdx >= 0) && (lastIdx < lastList.size())) {
							if ((value == null) && removeIfNull) {
								// Removal shifts later elements down by one.
								lastList.remove(lastIdx);
							}
							else {
								lastList.set(lastIdx, value);
							}
						}
						else if (lastIdx == lastList.size()) {
							if ((value == null) && removeIfNull) {
								// Nothing to remove at the end of the list, so done.
							}
							else {
								lastList.add(value);
							}
						}
						else if ((value == null) && removeIfNull) {
							// Index out of bounds, but nothing to remove, so done.
						}
						else {
							Log.e(TAG, 
								"!!! Failed to set object at path (index out of bounds): " + arrayNotation);
						}
					}
				}
			}	
		}
	}
	
	/**
	 * Adds / replaces an item that can be defined by a key in a map.
	 * The last component of the key path may use array notation to 
	 * address an item in a list.
	 * 
	 * @param map	input and output map.
	 * @param key	path to the item in the map.
	 * @param value	value to put into the map.
	 * @param createIntermediateMaps	specify whether to create a sub-map 
	 * 			for the intermediate level(s) in the key path if the map is not found.
	 * 			If false and any such level is missing, the new value will not be added 
	 * 			to the map.
	 * @param separator	key path separator to use.
	 */
	public static void putObject(Map<String, Object> map, String key, Object value, 
			boolean createIntermediateMaps, String separator) {
		if ((map != null) && (key != null)) {
			if (separator == null) {
				// A null separator makes the whole key one component, with optional array
				// notation.
				putObject(map, key, value, /* removeIfNull= */false);
			}
			else {
				int idx = key.indexOf(separator);
				if (idx < 0) {
					putObject(map, key, value, /* removeIfNull= */false);
				}
				else {
					String[] keys = StringUtil.splitBySeparator(key, separator);
					putObject(map, keys, value, createIntermediateMaps, /* removeIfNull= */false);
				}
			}
		}
	}

	@SuppressWarnings("unchecked")
	private static void putObject(Map<String, Object> map, String[] keys, Object value, 
			boolean createIntermediateMaps, boolean removeIfNull) {
		if ((map != null) && (keys != null) && (keys.length != 0)) {
			boolean isLast = false;	
			for (int i = 0; i < keys.length; i++) {	
				String key = keys[i];
				isLast = (i == (keys.length - 1));	
				if (isLast) {
					// Only the last component is written through array notation; earlier
					// components are plain keys, so "b[1]" there is looked up literally.
					putObject(map, key, value, removeIfNull);	// Last level, put the object.
				}
				else {
					// Not last level, so we need a sub-map for each level of key.
					Object innerObj = MapUtil.getObject(map, key, null);	// key = "a", or other components.
					Map<String, Object> innerMap = null;
					if (innerObj instanceof Map) {
						innerMap = (Map<String, Object>) innerObj;
					}
					if (innerObj == null) {	
						if (createIntermediateMaps) {
							innerMap = new HashMap<String, Object>();
							// The new map is stored before descending, so later levels are written
							// into the map.
							map.put(key, innerMap);
						}
						else {
							break;
						}
					}
					else if (innerMap == null) {
						Log.e(TAG, "!!! Failed to set object at path: " + TextUtils.join("/", keys));
						break;
					}
					map = innerMap;
				}
			}
		}
	}
	
	public static void removeKeys(List<?> list, String separator, String... keys) {
		if ((list != null) && (keys != null)) {
			for (Object obj : list) {
				if (obj instanceof Map) {
					@SuppressWarnings("unchecked")
					Map<String, Object> map = (Map<String, Object>) obj;
					removeKeys(map, separator, keys);
				}
			}
		}
	}
	
	/**
	 * Removes a list of keys from a given map. 
	 * 
	 * @param map	The map.
	 * @param separator	separator in each key.
	 * @param keys	The keys or key paths to remove.
	 */
	public static void removeKeys(Map<String, Object> map, String separator, String... keys) {
		if ((map != null) && (keys != null)) {
			if (separator == null) {
				for (String key : keys) {
					// With removeIfNull the key is removed rather than set to null; an indexed
					// path removes that list element.
					MapUtil.putObject(map, key, null, /* removeIfNull= */true);
				}
			}
			else {
				// Process each path one by one.
				for (String key : keys) {
					int idx = key.indexOf(separator);
					if (idx < 0) {
						// No separator, so single-component key.
						MapUtil.putObject(map, key, null, /* removeIfNull= */true);
					}
					else {
						String[] nestedKeys = StringUtil.splitBySeparator(key, separator);
						// No intermediate maps are created, so removing a missing path never adds
						// empty maps.
						MapUtil.putObject(map, nestedKeys, null, 
								/* createIntermediateMaps= */false, /* removeIfNull= */true);
					}
				} 
			}
		}
	}
	
	/**
	 * The list of parameters in this method is in the form of 
	 * key#1, value#1, key#2, value#2, and so on.  
	 * Objects in it (index starts from 0) under an even index are string keys 
	 * (converted using String.valueOf()), 
	 * and objects under an odd index are the respective values for those keys.
	 * A trailing key without a value is ignored.
	 * 
	 * @param keysAndValues	An array in the form of {key#1, value#1, key#2, value#2, ...}.
	 * 
	 * @return A map with key-value pairs.
	 */
	public static Map<String, Object> toMap(Object... keysAndValues) {
		Map<String, Object> ret = new HashMap<String, Object>();
		String key = null;
		int i = 0;
		if (keysAndValues != null) {
			for (Object obj : keysAndValues) {
				// Arguments alternate key, value: ("a", 1, "b") gives {a=1}, the trailing "b" is
				// dropped, a null key becomes "null", and a repeated key keeps its last value.
				boolean isEven = (i++ % 2 == 0);
				if (isEven) {
					key = String.valueOf(obj);
				}
				else {
					ret.put(key, obj);
				}
			}
		}
		return ret;
	}
	
	/**
	 * Transforms a map by calling a processor.
	 * If a value in the map is another map or a list, this method will recurse 
	 * into it; other values are passed to the processor in a 
	 * {@link SubstitutionMap.TraverseInfo} object. 
	 * 
	 * @param base	base map.
	 * @param basePath	path to the base map.  It will be 
	 * 			used by the processor callback when creating new TraverseInfo. 
	 * @param pathSeparator	separator char in the key path.
	 * @param processor	procedure that transforms each item in the map.
	 *
	 * @return	a new map, or null if the processing was stopped.
	 */
	public static Map<String, Object> transform(Map<String, Object> base, String basePath, 
			String pathSeparator, Callback<Object, SubstitutionMap.TraverseInfo> processor) {
		Map<String, Object> ret = null;
		if (base != null) {
			Object v;
			SubstitutionMap.TraverseInfo info = new SubstitutionMap.TraverseInfo();
			// A HashMap, so the key order of base is not kept.
			ret = new HashMap<String, Object>();
			for (String k : base.keySet()) {
				v = base.get(k);
				info.path = StringUtil.concat(basePath, k, pathSeparator);
				if (v instanceof Map) {
					Map<String, Object> newMap = transform((Map) v, info.path, pathSeparator, processor);
					if (newMap == null) {
						info.stop = true;
						break;
					}
					else {
						ret.put(k, newMap);
					}
				}
				else if (v instanceof List) {
					List<Object> newList = ListUtil.transform((List) v, info.path, pathSeparator, processor);
					if (newList == null) {
						info.stop = true;
						break;
					}
					else {
						ret.put(k, newList);
					}
				}
				else {
					info.value = v;
					v = processor.invoke(info);
					// A null from the processor leaves the key out entirely rather than storing
					// null.
					if (info.stop || (v == null)) {
					}
					else {
						ret.put(k, v);
					}
				}
				if (info.stop) {
					break;
				}
			}
			if (info.stop) {
				// Any stop discards the partial map, and enclosing transforms return null too.
				ret = null;
			}
		}
		return ret;
	}
}
