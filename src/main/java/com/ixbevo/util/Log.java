/*
 * Every method in this class passes a message to android.util.Log only while the static enabled
 * flag is set. Otherwise it writes nothing and returns 0. Methods without a tag argument use the
 * fixed tag "NewsReader". Since the flag starts false, setEnabled(true) must be called before any
 * output appears, and one call turns logging on or off for the whole process.
 */
package com.ixbevo.util;

import java.text.MessageFormat;

/**
 * This class provides Android logging methods with uniform tags and 
 * can be globally turned off or on in one place. 
 *
 */
public class Log {

	/**
	 * Static boolean defaults to false, so all logging stays off until setEnabled(true) runs.
	 */
	private static boolean enabled;
	

	public static int d(String msg) {
		int count = 0;
		if (enabled) {
			// android.util.Log returns the number of bytes written. This method returns that
			// count, or 0 when logging is off, and every other wrapper follows the same rule.
			count = android.util.Log.d("NewsReader", msg);
		}
		return count;
	}
	
	public static int d(String tag, String msg) {
		int count = 0;
		if (enabled) {
			count = android.util.Log.d(tag, msg);
		}
		return count;
	}
	
	public static int e(String msg) {
		int count = 0;
		if (enabled) {
			count = android.util.Log.e("NewsReader", msg);
		}
		return count;
	}

	public static int e(String msg, Throwable ex) {
		int count = 0;
		if (enabled) {
			count = android.util.Log.e("NewsReader", msg, ex);
		}
		return count;
	}
	
	public static int e(String tag, String msg) {
		int count = 0;
		if (enabled) {
			count = android.util.Log.e(tag, msg);
		}
		return count;
	}
	
	public static int e(String tag, String msg, Throwable ex) {
		int count = 0;
		if (enabled) {
			count = android.util.Log.e(tag, msg, ex);
		}
		return count;
	}
	
	public static int i(String msg) {
		int count = 0;
		if (enabled) {
			count = android.util.Log.i("NewsReader", msg);
		}
		return count;
	}
	
	public static int i(String msg, Throwable tr) {
		int count = 0;
		if (enabled) {
			count = android.util.Log.i("NewsReader", msg, tr);
		}
		return count;
	}
	
	public static int i(String tag, String msg) {
		int count = 0;
		if (enabled) {
			count = android.util.Log.i(tag, msg);
		}
		return count;
	}

	/**
	 * MessageFormat expects {0}-style placeholders, so the format "{0} of {1}" with args 3 and 5
	 * gives "3 of 5". Formatting runs even when logging is off. Java overload resolution sends
	 * i("t", "m") to the two-String form and i("t", "m", throwable) to the Throwable form, so
	 * neither call reaches this method.
	 */
	public static int i(String tag, String format, Object... args) {
		String msg = MessageFormat.format(format, args);
		return Log.i(tag, msg);
	}
	
	public static int i(String tag, String msg, Throwable tr) {
		int count = 0;
		if (enabled) {
			count = android.util.Log.i(tag, msg, tr);
		}
		return count;
	}
	
	public static void setEnabled(boolean value) {
		enabled = value;
	}
		
	/**
	 * Dump stack trace.
	 * 
	 * @param linePrefix	prefix to the log lines.
	 * @param maxLevel	max. number levels in the stack trace to dump.
	 */
	public static void stackTrace(String linePrefix, int maxLevel) {
		if (enabled) {
			StackTraceElement[] stList = Thread.currentThread().getStackTrace();
			// Starts at index 3 to skip the stack-walk frames and this method itself, and prints
			// at most maxLevel frames. For example, maxLevel 5 prints indices 3 to 7, and a
			// maxLevel of 0 or less prints nothing. Each line is written at debug level under
			// "NewsReader".
			for (int i = 3; (i < stList.length) && (i < maxLevel + 3); i++) {
				StackTraceElement st = stList[i];
				android.util.Log.d("NewsReader", linePrefix + st.toString());
			}
		}
	}
	
	public static int v(String msg) {
		int count = 0;
		if (enabled) {
			count = android.util.Log.v("NewsReader", msg);
		}
		return count;
	}

    public static int v(String tag, String msg) {
    	int count = 0;
		if (enabled) {
			count = android.util.Log.v(tag, msg);
		}
		return count;
	}

	public static int w(String msg) {
		int count = 0;
		if (enabled) {
			count = android.util.Log.w("NewsReader", msg);
		}
		return count;
	}

	public static int w(String tag, String msg) {
		int count = 0;
		if (enabled) {
			count = android.util.Log.w(tag, msg);
		}
		return count;
	}

	public static int w(String tag, String msg, Throwable tr) {
		int count = 0;
		if (enabled) {
			count = android.util.Log.w(tag, msg, tr);
		}
		return count;
	}

	public static int wtf(String msg) {
		int count = 0;
		if (enabled) {
			count = android.util.Log.wtf("NewsReader", msg);
		}
		return count;
	}

	public static int wtf(String tag, String msg) {
		int count = 0;
		if (enabled) {
			count = android.util.Log.wtf(tag, msg);
		}
		return count;
	}
	
}
