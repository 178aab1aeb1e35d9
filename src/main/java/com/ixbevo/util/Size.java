/*
 * A mutable float width and height pair that can be parsed from a "WxH" string and scaled by
 * display density, with exact and truncated equality checks.
 */
package com.ixbevo.util;

import android.content.Context;

public class Size {
	public float width, height;

	/**
	 * Splits at the first 'x', so "320x480" gives 320 by 480. A string without 'x' yields null,
	 * and a part that TypeUtil.toFloat can't read falls back to 0. A null string throws.
	 */
	public static Size createFromString(String WxH) {
		Size size;

		int pos = WxH.indexOf('x');
		if (pos < 0) {
			size = null;
		} else {
			String wStr = WxH.substring(0, pos);
			String hStr = WxH.substring(pos + 1);

			float width = TypeUtil.toFloat(wStr, 0);
			float height = TypeUtil.toFloat(hStr, 0);

			size = new Size(width, height);
		}

		return size;
	}

	public Size(float width, float height) {
		this.width = width;
		this.height = height;
	}

	/**
	 * Create a new size with width and height in display pixels. It can be used
	 * to create a value from a DP (density pixels) value
	 */
	public Size(float width, float height, Context context) {
		// A null context means density 1, while at density 2 a 10 by 5 size becomes 20 by 10.
		float density;

		if (context == null) {
			density = 1;
		} else {
			density = context.getResources().getDisplayMetrics().density;
		}

		this.width = width * density;
		this.height = height * density;
	}

	public Size(float width, float height, float density) {
		this.width = width * density;
		this.height = height * density;
	}

	/**
	 * Truncates toward zero first, so a width of 99.9 matches 99.
	 */
	public boolean equals(int width, int height) {
		return ((int) this.width) == width && ((int) this.height) == height;
	}

	public boolean equals(float width, float height) {
		return this.width == width && this.height == height;
	}

	/**
	 * Compares floats exactly, so sizes computed along different paths may differ by rounding.
	 */
	@Override
	public boolean equals(Object o) {
		boolean result = false;

		if (o instanceof Size) {
			Size s = (Size) o;
			if (s.width == width && s.height == height) {
				result = true;
			}
		}

		return result;
	}

	/**
	 * Changes this instance in place rather than returning a new Size.
	 */
	public void scale(float scale) {
		this.width *= scale;
		this.height *= scale;
	}
}
