/*
 * Formats and parses dates as text and turns a millisecond duration into a short readable string.
 * Pattern-based formatting and parsing build a new SimpleDateFormat on each call, defaulting to
 * Locale.US and the yyyy-MM-dd or yyyy-MM-dd HH:mm:ss patterns. parseIso8601 scans text one
 * character at a time, using nextCalendarUnit to step to the next finer field and
 * parseIso8601TimeZone to read a trailing offset.
 */
package com.ixbevo.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DateUtil {

	private static final String ISO8601TimestampFormat = "yyyy-MM-dd'T'HH:mm:ss'Z'";

	public static final String StandardDateFormat = "yyyy-MM-dd";

	public static final String StandardTimestampFormat = "yyyy-MM-dd HH:mm:ss";

	
	/**
	 * Splits dur into years of 365 days, days, hours, minutes and seconds, and writes at most
	 * maxUnitCount units, starting from the largest nonzero one. After the first unit is written,
	 * every later unit uses up a slot even when it is zero, so only adjacent units appear. For
	 * example, 3,601,000 ms with maxUnitCount 2 writes the hour, the zero minutes use the second
	 * slot, and the one second is dropped, giving "1 小時".
	 */
	public static String describeDuration(long dur, int maxUnitCount) {
		
		String ret = null;
		
		// Any dur under 1000, including a negative one, leaves ret null.
		long totalSeconds = dur / 1000;
		if (totalSeconds > 0) {
			long secs = totalSeconds % 60;
			long totalMinutes = (totalSeconds - secs) / 60;
			long mins = totalMinutes % 60;
			long totalHours = (totalMinutes - mins) / 60;
			long hours = totalHours % 24;
			long totalDays = (totalHours - hours) / 24;
			long days = totalDays % 365;
			long years = (totalDays - days) / 365;
			
			StringBuilder buf = new StringBuilder();
			int unitCount = 0;
			if (years > 0 && unitCount < maxUnitCount) {
				buf.append(years).append(' ').append("年").append(' ');
				unitCount ++;
			} else if (unitCount > 0) {
				unitCount ++;
			}
			if (days > 0 && unitCount < maxUnitCount) {
				buf.append(days).append(' ').append("日").append(' ');
				unitCount ++;
			} else if (unitCount > 0) {
				unitCount ++;
			}
			if (hours > 0 && unitCount < maxUnitCount) {
				buf.append(hours).append(' ').append("小時").append(' ');
				unitCount ++;
			} else if (unitCount > 0) {
				unitCount ++;
			}
			if (mins > 0 && unitCount < maxUnitCount) {
				buf.append(mins).append(' ').append("分鐘").append(' ');
				unitCount ++;
			} else if (unitCount > 0) {
				unitCount ++;
			}
			if (secs > 0 && unitCount < maxUnitCount) {
				buf.append(secs).append(' ').append("秒").append(' ');
				unitCount ++;
			} else if (unitCount > 0) {
				unitCount ++;
			}

			ret = buf.toString().trim();
		}
		
		return ret;
	}
	
	public static String formatDate(Date date) {
		return date == null ? null : new SimpleDateFormat(StandardDateFormat, Locale.US).format(date);
	}

	/**
	 * Unlike the one-argument overload, a null date gives an empty string rather than null, and a
	 * null format falls back to the timestamp pattern.
	 */
	public static String formatDate(Date date, String format, Locale locale) {
		String ret = null;

		if (date == null) {
			ret = "";

		} else {
			if (format == null) format = StandardTimestampFormat;
			if (locale == null) locale = Locale.US;

			SimpleDateFormat sdf = new SimpleDateFormat(format, locale);
 			ret = sdf.format(date);
		}

		return ret;
	}

	public static String formatIso8601(Date date) {
		String ret = null;
		
		if (date == null) {
			ret = null;
			
		} else {
			SimpleDateFormat sdf = new SimpleDateFormat(ISO8601TimestampFormat, Locale.US);
			sdf.setTimeZone(getUtcTimeZone());
			
			ret = sdf.format(date);
		}
		
		return ret;
	}

	public static String formatTimestamp(Date date) {
		return date == null ? null : new SimpleDateFormat(StandardTimestampFormat, Locale.US).format(date);
	}

	public static TimeZone getHongKongTimezone() {
		return TimeZone.getTimeZone("Asia/Hong_Kong"); //$NON-NLS-1$
	}

	private static TimeZone getUtcTimeZone() {
		return TimeZone.getTimeZone("UTC"); //$NON-NLS-1$
	}

	public static int nextCalendarUnit(int field) {
		return
			field == Calendar.YEAR ? Calendar.MONTH :
			field == Calendar.MONTH ? Calendar.DAY_OF_MONTH :
			field == Calendar.DAY_OF_MONTH ? Calendar.HOUR_OF_DAY :
			field == Calendar.HOUR_OF_DAY ? Calendar.MINUTE :
			field == Calendar.MINUTE ? Calendar.SECOND :
			field == Calendar.SECOND ? Calendar.MILLISECOND :
				-1;
	}

	public static Date parseDate(String dateStr, Date defaultValue) {
		return parseDate(dateStr, StandardDateFormat, Locale.US, defaultValue);
	}

	/**
	 * Returns defaultValue for null or empty text, and also for a parse failure after printing the
	 * stack trace. SimpleDateFormat.parse may stop before the end of the text, so trailing
	 * characters alone do not cause a failure.
	 */
	public static Date parseDate(String text, String pattern, Locale locale, Date defaultValue) {
		Date date = defaultValue;
		if (text != null && text.length() != 0) {
			if (pattern == null) pattern = StandardTimestampFormat;
			if (locale == null) locale = Locale.US;

			SimpleDateFormat formatter = new SimpleDateFormat(pattern, locale);
			try {
				date = formatter.parse(text);

			} catch (Exception x) {
				x.printStackTrace();
			}
		}

		return date;
	}

	/**
	 * Digits collect in buf, and each separator stores the finished number into the current field
	 * and moves on to the next finer one. Any out-of-place character returns null. For
	 * "2015-03-04", the year and the month are stored at each '-', the day is stored after the
	 * loop, and the reset below sets the time to midnight in defaultTimeZone.
	 */
	public static Date parseIso8601(String text, TimeZone defaultTimeZone) {
		
		Date date = null;
		
		if (text != null && text.length() != 0) {
			Calendar cal = Calendar.getInstance(defaultTimeZone);
			
			StringBuilder buf = new StringBuilder();
			int field = Calendar.YEAR;

			for (int i=0; i<text.length(); i++) {
				char ch = text.charAt(i);
				if (Character.isDigit(ch)) {
					buf.append(ch);
					
				} else {
					if (buf.length() > 0) {
						String token = buf.toString();
						int value = TypeUtil.toInt(token, 0);

						// Calendar months are zero-based, so "03" is stored as 2.
						if (field == Calendar.MONTH) value --;
						
						cal.set(field, value);
					}
					
					buf.delete(0, buf.length());
					
					if (ch == 'T') {
						field = Calendar.HOUR_OF_DAY;
						
					} else if (ch == 'Z') {
						cal.setTimeZone(TimeZone.getTimeZone("UTC"));
						field = nextCalendarUnit(field);
						break;
						
					} else if (ch == '+') {
						TimeZone timezone = DateUtil.parseIso8601TimeZone(text.substring(i));
						if (timezone != null) {
							cal.setTimeZone(timezone);
							field = nextCalendarUnit(field);
							break;
							
						} else {
							return date;
						}
						
					} else if (ch == '-') {
						// After the year or the month, '-' separates date parts. After the day or
						// any time field it starts a negative offset such as -05:00, and the whole
						// rest of the text must then be a valid offset.
						if (field == Calendar.YEAR || field == Calendar.MONTH) {
							field = nextCalendarUnit(field);
							
						} else {
							TimeZone timezone = DateUtil.parseIso8601TimeZone(text.substring(i));
							if (timezone != null) {
								cal.setTimeZone(timezone);
								field = nextCalendarUnit(field);
								break;
								
							} else {
								return date;
							}
						}
						
					} else if (ch == ':') {
						if (field == Calendar.HOUR_OF_DAY || field == Calendar.MINUTE) {
							field = nextCalendarUnit(field);
							
						} else {
							return date;
						}
						
					} else if (ch == '.') {
						// Digits after '.' are stored as a plain millisecond count, so ".123"
						// gives 123 ms.
						if (field == Calendar.SECOND) {
							field = nextCalendarUnit(field);
							
						} else {
							return date;
						}
						
					} else {
						return date;
					}
				}
			}

			if (buf.length() > 0) {
				String token = buf.toString();
				int value = TypeUtil.toInt(token, 0);

				if (field == Calendar.MONTH) value --;

				cal.set(field, value);
				
				field = nextCalendarUnit(field);
			}

			// If field is still YEAR, no number was stored, so null is returned. Otherwise the
			// calendar began at the current time, so every finer field that was not parsed is
			// reset to its minimum: January, day 1 and zero time.
			if (field != Calendar.YEAR) {
				if (field == Calendar.MONTH) {
					cal.set(field, 0);
					field = Calendar.DAY_OF_MONTH;
				}
				if (field == Calendar.DAY_OF_MONTH) {
					cal.set(field, 1);
					field = Calendar.HOUR_OF_DAY;
				}
				if (field == Calendar.HOUR_OF_DAY) {
					cal.set(field, 0);
					field = Calendar.MINUTE;
				}
				if (field == Calendar.MINUTE) {
					cal.set(field, 0);
					field = Calendar.SECOND;
				}
				if (field == Calendar.SECOND) {
					cal.set(field, 0);
					field = Calendar.MILLISECOND;
				}
				if (field == Calendar.MILLISECOND) {
					cal.set(field, 0);
				}
				
				date = cal.getTime();
			}
		}

		return date;
	}

	private static Pattern iso8601timeZonePattern = null;
	
	/**
	 * Text starting with Z is UTC. Otherwise the whole text must be a sign, two hour digits, an
	 * optional colon and optional two minute digits, and it is passed on as GMT plus that text, so
	 * "+08:00" gives GMT+08:00. Anything else gives null.
	 */
	public static TimeZone parseIso8601TimeZone(String text) {
		TimeZone timeZone = null;
		
		if (text != null && text.length() != 0) {
			if (text.startsWith("Z")) {
				timeZone = TimeZone.getTimeZone("UTC");
				
			} else {
				if (iso8601timeZonePattern == null) {
					synchronized (DateUtil.class) {
						if (iso8601timeZonePattern == null) {
							iso8601timeZonePattern = Pattern.compile("^[\\+\\-]\\d{2}\\:?(\\d{2})?");
						}
					}
				}
				
				Matcher matcher = iso8601timeZonePattern.matcher(text);
				if (matcher.matches()) {
					try {
						timeZone = TimeZone.getTimeZone("GMT" + matcher.group(0));
						
					} catch (Exception x) {
					}
				}
			}
		}
		
		return timeZone;
	}
	
	/**
	 * A colon anywhere in the text selects the timestamp pattern; otherwise the date-only pattern
	 * is used.
	 */
	public static Date parseTimestamp(String dateStr, Date defaultValue) {
		return dateStr == null ? defaultValue : parseDate(dateStr,
			dateStr.indexOf(':') > -1 ? StandardTimestampFormat : StandardDateFormat,
			Locale.US, defaultValue);
	}

}
