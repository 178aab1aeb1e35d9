/*
 * Resolves string values in a nested map of base values, replacing each ${key} placeholder with
 * the resolved string of another key, looked up by a separator-delimited path through MapUtil.
 * getString works recursively and tracks the keys on the current chain to detect cycles, which it
 * logs as a key chain. Results resolved without params are kept in cachedValues. getMap passes the
 * map at a key through MapUtil.transform, resolving each string that contains a placeholder by its
 * full path. Instances come only from the factory methods.
 */
package com.ixbevo.util;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Map file with ${foo} substitution.
 */
public class SubstitutionMap
{
	public static SubstitutionMap substitutionMapWithBaseValues(final Map<String, Object> baseValues)
	{
		return substitutionMapWithBaseValues(baseValues, "/");
	}

	public static SubstitutionMap substitutionMapWithBaseValues(final Map<String, Object> baseValues,
																final String pathSeparator)
	{
		final SubstitutionMap ret;
		// A null base map gives a null SubstitutionMap, not an empty one.
		if (baseValues == null)
			ret = null;
		else
		{
			ret = new SubstitutionMap();
			ret.baseValues = baseValues;
			ret.separator = pathSeparator;
		}

		return ret;
	}

	Map<String, Object> baseValues;
	/**
	 * Filled only by calls with null params, because params can change a result; no method here
	 * clears it.
	 */
	Map<String, String> cachedValues;    // String value is a very common result; this is to speed up access to it
	String separator = "/";

	private SubstitutionMap()
	{
	}

	public Object getBaseObject(String key)
	{
		return MapUtil.getObject(baseValues, key, separator);
	}

	public Map<String, Object> getMap(String key, final Map<String, Object> params)
	{
		Map<String, Object> map = getRawMap(key);
		return MapUtil.transform(map, key, separator, new Callback<Object, TraverseInfo>() {
			@Override
			public Object invoke(TraverseInfo info)
			{
				// info.path is the value's full path, so getString re-reads and resolves it, with
				// params taking precedence.
				return info.value instanceof String && ((String) info.value).indexOf("${") != -1 ? getString(info.path,
						params) : info.value;
			}
		});
	}

	/**
	 * returns the list if it is a list type, or null if it is not a list, or does not exist
	 */
	public List<Object> getRawList(final String key)
	{
		Object list = MapUtil.getObject(baseValues, key, separator);
		// Any non-list value, a map included, gives null.
		@SuppressWarnings("unchecked") final Object ret = list instanceof List ? (List<Object>) list : null;
		return (List<Object>) ret;
	}

	/**
	 * @param key          if it contains the separator, try to split it into multiple parts.
	 * @return returns the map or null if not found.
	 */
	public Map<String, Object> getRawMap(final String key)
	{
		return MapUtil.getMap(baseValues, key, separator);
	}

	public String getString(String key)
	{
		return getString(key, null);
	}

	public String getString(String key, final Map<String, Object> params)
	{
		final HashSet<String> visitedKeys = new HashSet<String>();
		final Error err = new Error();
		String ret = getString(key, params, visitedKeys, err);
		// keyStack is set only when a cycle was found; it is built innermost key first, so it is
		// reversed to log outermost first.
		if (err.keyStack != null)
		{
			Collections.reverse(err.keyStack);
			Log.i("UTIL", "!!! Substitution failed: recursive definition detected while evaluating " +
					TextUtils.join(separator, err.keyStack));
		}
		return ret;
	}

	private String getString(String key, final Map<String, Object> params, Set<String> visitedKeys, Error error)
	{
		String ret;
		if (TextUtils.isEmpty(key))
			ret = null;
		else
		{
			if (params == null && cachedValues != null)
			{
				ret = cachedValues.get(key);
				if (ret != null)
					return ret;
			}

			// A key present in params shadows the base value; if neither map has it, null is
			// returned.
			ret = MapUtil.getString(params, key, separator);
			String raw = ret == null ? MapUtil.getString(baseValues, key, separator) : ret;
			String result = raw;
			if (raw != null && raw.indexOf("${") >= 0)
			{
				// The key is already on the current chain. With a="${b}" and b="${a}", resolving a
				// reaches a again, and the chain unwinds to [a, b, a], logged as "a/b/a".
				if (visitedKeys.contains(key))
				{
					// Recursive definition
					if (error != null)
					{
						error.keyStack = new ArrayList<String>();
						error.keyStack.add(key);
					}
					return null;        // Path definition fails
				}
				visitedKeys.add(key);

				StringBuilder buf = new StringBuilder();
				int lastPosition = 0;
				boolean success = true;

				Pattern ptn = Pattern.compile("\\$\\{([^\\}]+)\\}"); // Need to double escape in regex
				Matcher m = ptn.matcher(raw);
				while (m.find())
				{
					int outerStart = m.start();
					int outerEnd = m.end();

					buf.append(raw.substring(lastPosition, outerStart));

					// A fresh Error for each placeholder, so only this sub-lookup's cycle is seen.
					Error err = new Error();
					String subKey = m.group(1); // TODO escape ${}
					String sub = getString(subKey, params, visitedKeys, err);
					if (err.keyStack != null)
					{
						err.keyStack.add(key);
						if (error != null)
							error.keyStack = err.keyStack;
						success = false;
						break;
					}

					// A placeholder that resolves to null is dropped, leaving empty text.
					if (sub != null)
					{
						buf.append(sub);
					}

					lastPosition = outerEnd;
				}

				if (!success)
					return null;

				// Removing the key again lets sibling placeholders reuse it, so "${x}${x}" is not
				// mistaken for a cycle.
				visitedKeys.remove(key);

				if (lastPosition < raw.length())
					buf.append(raw.substring(lastPosition));
				ret = buf.toString();

				if (params == null)
				{
					if (cachedValues == null)
						cachedValues = new HashMap<String, String>();
					cachedValues.put(key, ret);
				}
			}
			else
				ret = result;
		}

		return ret;
	}

	private static class Error
	{
		ArrayList<String> keyStack;
	}

	public static class TraverseInfo
	{
		public String path;
		public boolean stop;
		public Object value;
	}
}
