/*
 * Colour kept both as a packed int and as hue, saturation and brightness, plus the same hue at
 * full saturation and brightness. The constructors and setters keep these in step. Instances order
 * by hue alone, and interpolate gives the saturation and brightness at a chosen hue between two
 * colours, wrapping the hue circle.
 */
package com.ixbevo.express.model;

import android.graphics.Color;

public class HSBColor implements Comparable<HSBColor> {
	
	public static int colorFromHSB(float hue, float satuation, float brightness) {
		float[] components = new float[] { hue, satuation, brightness };
		return Color.HSVToColor(components);
	}
	
	public static int getHue(int color) {
		float[] components = new float[3];
		Color.colorToHSV(color, components);
		
		// Hue runs 0 to 360, rounded to the nearest whole degree.
		return Math.round(components[0]);
	}
	
	public static HSBColor interpolate(HSBColor c0, HSBColor c2, float h1) {
		float h0 = c0.hue;
		float h2 = c2.hue;
		float s0 = c0.saturation;
		float s2 = c2.saturation;
		float b0 = c0.brightness;
		float b2 = c2.brightness;
		
		//when h1 lies outside [h0, h2], shift one end by a full turn so that h1 falls between them
		if(h1 < h0 && h1 < h2) {
			if(h2 > h0) {
				h2 -= 360;
			} else {
				h0 -= 360;
			}
		} else if(h1 > h0 && h1 > h2) {
			if(h2 > h0) {
				h0 += 360;	
			} else {
				h2 += 360;
			}
		}

		float DH = h2 - h0;
		// When both hues are equal, the result has zero saturation and brightness rather than a
		// division by zero.
		boolean zeroDH = Math.abs(DH) <= Float.MIN_VALUE;
		float DS = s2 - s0;
		float DB = b2 - b0;
		float dh = h1 - h0;

		return new HSBColor(
				h1, 
				zeroDH ? 0 : DS / DH * dh + s0, 
				zeroDH ? 0 : DB / DH * dh + b0);
	}
	
	/**
	 * saturatedColor is this hue at full saturation and brightness.
	 */
	int color, saturatedColor;
	float hue, saturation, brightness;
	
	public HSBColor(int color) {
		super();
		this.setColor(color);
	}
	
	public HSBColor(HSBColor copy) {
		super();
		// A null source leaves every field at zero.
		if(copy != null) {
			this.color = copy.color;
			this.saturatedColor = copy.saturatedColor;
			this.hue = copy.hue;
			this.saturation = copy.saturation;
			this.brightness = copy.brightness;
		}
	}
	
	public HSBColor(float hue, float satuation, float brightness) {
		super();
		this.setHSB(hue, satuation, brightness);
	}
	
	@Override
	public int compareTo(HSBColor another) {
		// Only hue is compared, so colours with the same hue compare equal; a null argument
		// returns -1.
		int ret = 0;
		if(another != null) {
			if(this.hue < another.hue) {
				ret = -1;
			} else if(this.hue > another.hue) {
				ret = 1;
			}
		} else {
			ret = -1;
		}
		
		return ret;
	}
	
	public HSBColor copy() {
		return new HSBColor(this);
	}

	public float getBrightness() {
		return this.brightness;
	}

	public int getColor() {
		return this.color;
	}

	public void setColor(int color) {
		this.color = color;
		
		float[] components = new float[3];
		Color.colorToHSV(color, components);
		
		//set hsv
		this.hue = components[0];
		this.saturation = components[1];
		this.brightness = components[2];
		
		// Derived from the hue alone, so greys with the same hue share the same saturatedColor.
		this.saturatedColor = HSBColor.colorFromHSB(this.hue, 1, 1);
	}

	public float getHue() {
		return this.hue;
	}

	public int getSaturatedColor() {
		return this.saturatedColor;
	}

	public float getSaturation() {
		return this.saturation;
	}

	public void setHSB(float hue, float satuation, float brightness) {
		// The packed colour comes from Color.HSVToColor, while the given components are stored
		// exactly as passed.
		this.color = HSBColor.colorFromHSB(hue, satuation, brightness);
		this.saturatedColor = HSBColor.colorFromHSB(hue, 1, 1);
		this.hue = hue;
		this.saturation = satuation;
		this.brightness = brightness;
	}
}
