package com.ixbevo.express.util;

import android.graphics.Color;

public class ColorUtil {

    /**
     * Scales the red, green and blue channels by mul, clamping each to 0..255, and keeps alpha.
     * For example, red 200 with mul 1.5 gives 255.
     */
    public static int multiply(int color, float mul){
        int a = Color.alpha(color),
            r = Math.round(Math.min(Math.max(0,Color.red(color)*mul),255)),
            g = Math.round(Math.min(Math.max(0,Color.green(color)*mul),255)),
            b = Math.round(Math.min(Math.max(0,Color.blue(color)*mul),255));
        return Color.argb(a, r, g, b);
    }


    public static String toHex(int color){
        // Drops the alpha channel and zero-pads the RGB part to six hex digits.
        int c = (color & 0xffffff) | 0x1000000;
        return Integer.toHexString(c).substring(1).toUpperCase();
    }

}
