/*
 * Holds an integer width and height. parse accepts "W,H" or "WxH", optionally wrapped in braces,
 * with spaces allowed; for example " {320 x 240} " gives 320 by 240, and any other text or null
 * gives null. The pattern is compiled once, on the first parse, into a static field.
 */
package com.ixbevo.express.model;

import com.ixbevo.util.TypeUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Size {
    private static Pattern ptnSizeString = null;

    private int width, height;

    public static Size create(int width, int height) {
        Size ret = new Size();
        ret.width = width;
        ret.height = height;
        return ret;
    }

    public static Size parse(String text) {
        Size ret = null;
        if (ptnSizeString == null) {
            ptnSizeString = Pattern.compile("^\\s*\\{?\\s*(\\d+)\\s*[\\,x]\\s*(\\d+)\\s*\\}?\\s*$");
        }
        if (text != null) {
            Matcher matcher = ptnSizeString.matcher(text);
            if (matcher.matches()) {
                ret = new Size();
                ret.width = TypeUtil.toInt(matcher.group(1), 0);
                ret.height = TypeUtil.toInt(matcher.group(2), 0);
            }
        }
        return ret;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }
}
