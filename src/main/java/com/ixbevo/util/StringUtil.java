package com.ixbevo.util;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtil
{
	/**
	 * Trims both parts and treats blank parts as absent. (" a ", "  ", ",") gives "a", and ("a",
	 * "b", "-") gives "a-b". Two parts that are each null or blank give null.
	 */
	public static String concat(String part1, String part2, String delim)
	{
		String ret;
		if (part1 == null && part2 == null)
			ret = null;
		else
		{
			if (part1 != null) part1 = part1.trim();
			if (part2 != null) part2 = part2.trim();
			if (part1 != null && part1.length() == 0) part1 = null;
			if (part2 != null && part2.length() == 0) part2 = null;
			if (part1 == null) ret = part2;
			else if (part2 == null) ret = part1;
			else ret = part1 + delim + part2;
		}
		return ret;
	}

	public static boolean contains(String[] haystack, String keyword, boolean caseInsensitive)
	{
		// An empty keyword never matches, even if the array holds "".
		if (haystack == null || haystack.length == 0 || keyword == null || keyword.length() == 0)
			return false;
		for (String cur : haystack)
		{
			if (equals(cur, keyword, caseInsensitive))
				return true;
		}
		return false;
	}

	public static String encodeURIComponent(String value)
	{
		try
		{
			String ret = URLEncoder.encode(value, "UTF-8");
			// URLEncoder does form encoding: space becomes "+", and "!'()~" are escaped. Undoing
			// those gives the encodeURIComponent set, e.g. "a b!" becomes "a%20b!". A literal "+"
			// in the input is already "%2B", so the "+" replacement only touches spaces.
			return ret.replaceAll("\\+", "%20").replaceAll("\\%21", "!").replaceAll("\\%27", "'").replaceAll("\\%28",
					"(").replaceAll("\\%29", ")").replaceAll("\\%7E", "~");
		}
		catch (UnsupportedEncodingException e)
		{
			return value;
		}
	}

	public static boolean equals(String s1, String s2, boolean caseInsensitive)
	{
		// The reference check also covers both being null.
		if (s1 == s2)
			return true;
		else if (s1 == null || s2 == null)
			return false;
		else
			return caseInsensitive ? s1.equalsIgnoreCase(s2) : s1.equals(s2);
	}

	public static String findByPrefix(String[] haystack, String keyword, boolean caseInsensitive)
	{
		if (haystack == null || haystack.length == 0 || keyword == null || keyword.length() == 0)
			return null;
		for (String cur : haystack)
		{
			// Returns the first element that starts with keyword, not the keyword itself.
			if (isPrefix(cur, keyword, caseInsensitive))
				return cur;
		}
		return null;
	}

	public static String getLastComponent(String input, String separator)
	{
		String result = input;
		// Without a match the input comes back unchanged, unlike substringAfterLastOccurrenceOf,
		// which returns null. ("a/b/c", "/") gives "c"; ("abc", "/") gives "abc".
		if (input != null && separator != null && separator.length() != 0)
		{
			int index = input.lastIndexOf(separator);
			if (index != -1)
				result = input.substring(index + separator.length());
		}
		return result;
	}

	public static boolean hasPrefix(String subject, String prefix)
	{
		return subject == null ? false : subject.startsWith(prefix);
	}

	public static boolean isEmpty(String txt)
	{
		return txt == null || txt.length() == 0;
	}

	/**
	 * Two nulls are treated as equal.
	 *
	 * @param s1
	 * @param s2
	 *            may be null
	 */
	public static boolean isEqual(String s1, String s2)
	{
		if (s1 == s2)
			return true;
		return s1 == null || s2 == null ? false : s1.equals(s2);
	}

	public static boolean isNotEmpty(String txt)
	{
		return txt != null && txt.length() > 0;
	}

	public static boolean isPrefix(String haystack, String needle, boolean caseInsensitive)
	{
		// Locale.US lowercasing keeps the comparison independent of the device locale.
		return haystack == null || needle == null ? false : caseInsensitive ? haystack.toLowerCase(Locale.US)
				.startsWith(needle.toLowerCase(Locale.US)) : haystack.startsWith(needle);
	}

	public static String join(Collection<?> objects, String delim)
	{
		String s;
		// A null collection gives "", and null elements print as "null". The join(String,
		// Collection) overload returns null and skips null elements instead.
		if (objects == null)
			s = "";
		else
		{
			StringBuilder buf = new StringBuilder();
			boolean isFirst = true;
			for (Object obj : objects)
			{
				if (!isFirst)
					buf.append(delim);
				isFirst = false;
				buf.append(obj);
			}
			s = buf.toString();
		}
		return s;
	}

	public static String join(Object[] objects, String delim)
	{
		String s;
		if (objects == null)
			s = "";
		else
		{
			StringBuilder buf = new StringBuilder();
			boolean isFirst = true;
			for (Object obj : objects)
			{
				if (!isFirst)
					buf.append(delim);
				isFirst = false;
				buf.append(obj);
			}
			s = buf.toString();
		}
		return s;
	}

	public static String join(final String separator, final Collection<String> parts)
	{
		String result;
		// Null parts gives null. Null elements add nothing but still get a separator: ["a", null,
		// "b"] with "," gives "a,,b".
		if (parts == null)
			result = null;
		else
		{
			String s = separator == null ? "" : separator;
			StringBuilder buf = new StringBuilder();
			boolean isFirst = true;
			for (String part : parts)
			{
				if (isFirst)
					isFirst = false;
				else
					buf.append(s);
				if (part != null)
					buf.append(part);
			}
			result = buf.toString();
		}
		return result;
	}

	public static String join(String delim, Object... items)
	{
		String s;
		if (items == null)
			s = "";
		else
		{
			StringBuilder buf = new StringBuilder();
			boolean isFirst = true;
			for (Object obj : items)
			{
				if (!isFirst)
					buf.append(delim);
				isFirst = false;
				buf.append(obj);
			}
			s = buf.toString();
		}
		return s;
	}

	public static String joinIfNotEmpty(String seperator, String... strings)
	{
		String ret;
		if (strings == null)
			ret = null;
		else
		{
			boolean first = true;
			StringBuilder buf = new StringBuilder();
			for (String str : strings)
			{
				// Empty and null strings are skipped along with their separator: ("-", "a", "",
				// null, "b") gives "a-b".
				if (!isEmpty(str))
				{
					if (!first)
						buf.append(seperator);
					buf.append(str);
					first = false;
				}
			}
			ret = buf.toString();
		}
		return ret;
	}

	public static String repeat(String txt, int count)
	{
		String str;
		if (txt == null)
			str = null;
		else
		{
			StringBuilder buf = new StringBuilder();
			// A count of zero or less yields "".
			for (int i = 0; i < count; ++i)
			{
				buf.append(txt);
			}
			str = buf.toString();
		}
		return str;
	}

	/**
	 * Similar to String.split, except that a null input string or separator returns null.
	 *
	 * @param string
	 * @param sep
	 */
	public static String[] split(String string, String sep)
	{
		// sep is a regular expression, and trailing empty strings are dropped as String.split
		// does.
		return string == null || sep == null ? null : string.split(sep);
	}

	/**
	 * Similar to StringUtils.split in Apache Commons package.
	 *
	 * @param str
	 * @param separator
	 * @return returns null on null input string, an array holding one empty string on empty input string
	 */
	public static String[] splitBySeparator(String str, String separator)
	{
		String result[];
		if (str == null)
			result = null;
		else if (str.length() == 0)
			result = new String[]{""};
		else
		{
			// separator is matched literally. A trailing separator adds no trailing empty item:
			// ("a,b,", ",") gives ["a", "b"], while ("a,,b", ",") keeps the empty middle item.
			final int sepLength = separator.length();
			final int strLength = str.length();
			int i = 0;
			int index = 0;
			ArrayList<String> list = new ArrayList<String>();

			while (index >= 0 && i < strLength)
			{
				index = str.indexOf(separator, i);

				if (index < 0)
				{ // last item
					list.add(str.substring(i));
				}
				else if (index >= 0)
				{
					list.add(str.substring(i, index));
					i = index + sepLength;
				}
			}

			result = list.toArray(new String[list.size()]);
		}

		return result;
	}

	/**
	 * Substitute a key-value pair map to a string/object (group-wise dereference)
	 * consisting of substitution in ${foo} format.
	 */
	public static String substitute(String str, Map<String, Object> params)
	{
		String ret;
		if (TextUtils.isEmpty(str))
			ret = str;
		else if ((ret = str).indexOf("${") >= 0)
		{
			StringBuilder buf = new StringBuilder();
			int lastPosition = 0;
			boolean success = true;

			// The key is any non-empty run without "}", so "${}" stays as literal text.
			Pattern ptn = Pattern.compile("\\$\\{([^\\}]+)\\}"); // Need to double escape in regex
			Matcher m = ptn.matcher(ret);
			while (m.find())
			{
				int outerStart = m.start();
				int outerEnd = m.end();

				buf.append(ret.substring(lastPosition, outerStart));

				String subKey = m.group(1); // TODO escape ${}
				// Keys are looked up as "/"-separated paths in params. An absent key is replaced
				// by nothing, and substituted values are not expanded again.
				String sub = MapUtil.getString(params, subKey, "/");
				if (sub != null)
				{
					buf.append(sub);
				}

				lastPosition = outerEnd;
			}

			if (!success)
				ret = null;
			else
			{
				if (lastPosition < ret.length())
					buf.append(ret.substring(lastPosition));
				ret = buf.toString();
			}
		}
		return ret;
	}

	/**
	 * Returns the substring after the last occurrence of a separator.
	 * The separator is not returned.
	 * <p/>
	 * <p>This method handles a <code>null</code> input string
	 * by returning <code>null</code>.
	 *
	 * @param str       the String to search, may be null
	 * @param separator the String to search for, may be null
	 * @return the substring after the last occurrence of the separator,
	 *         <code>null</code> if null String input
	 */
	public static String substringAfterLastOccurrenceOf(String str, String separator) {

		String substring = null;

		if (separator == null || str == null || separator.length() == 0 || str.length() == 0) {
			// ignore
		}
		else {
			int idx = str.lastIndexOf(separator);
			if (idx >= 0) {
				// A separator at the very end gives "": ("a.b.", ".") gives "".
				substring = str.substring(separator.length() + idx);
			}
		}

		return substring;
	}

	/**
	 * Returns the substring before the last occurrence of a separator.
	 * The separator is not returned.
	 * <p/>
	 * <p>This method handles a <code>null</code> input string
	 * by returning <code>null</code>.
	 *
	 * @param str       the String to search, may be null
	 * @param separator the String to search for, may be null
	 * @return the substring before the last occurrence of the separator,
	 *         <code>null</code> if null String input
	 */
	public static String substringBeforeLastOccurrenceOf(String str, String separator) {

		String substring = null;

		if (separator == null || str == null || separator.length() == 0 || str.length() == 0) {
			// ignore
		}
		else {
			int idx = str.lastIndexOf(separator);
			if (idx >= 0) {
				// ("a.b.c", ".") gives "a.b"; with no separator the result is null.
				substring = str.substring(0, idx);
			}
		}

		return substring;
	}

	public static String trim(String txt)
	{
		return txt == null ? null : txt.trim();
	}
}
