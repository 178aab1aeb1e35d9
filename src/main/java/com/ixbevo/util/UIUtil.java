/*
 * Static Android UI helpers that turn rotation degrees into a coarse Orientation relative to the
 * device's natural orientation, move views between parents, find typed views, set click listeners,
 * text and padding, parse color strings, copy to the clipboard, configure WebViews and measure the
 * display. Every display query goes through getDisplay, which reads the default display from
 * AndroidUtils.getContext(), and getCurrentDisplayMetrics fills fresh metrics from it. Two static
 * fields are shared: appContext, set by init and read only by getScreenLayoutSize, and
 * displayMetricsRef, filled on the first successful getDisplayDensity call and then kept. Most
 * helpers ignore null arguments and report that through a false or null result.
 */
package com.ixbevo.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class UIUtil {
  /**
   * Coarse device orientations; each constant carries a code from 0 to 3 (None carries -1),
   * returned by getRotation.
   */
  public enum Orientation {
    Down(2), Left(3), None(-1), Right(1), Up(0);

    public int getRotation() {
      return rotation;
    }

    public boolean isLandscape() {
      return (this == Left || this == Right);
    }

    public boolean isPortrait() {
      return (this == Up || this == Down);
    }

    /**
     * A negative degree value means the angle is unknown and yields None on a natural-portrait
     * device. On a natural-landscape device the angle is first shifted back by 90 and wrapped into
     * 0..359, so sectors are measured from portrait: 100 degrees becomes 10 and maps to Up, where
     * a portrait device would report Right.
     */
    public static Orientation getOrientation(int degrees) {
      if (isDefaultPortrait() == false) {
        degrees = degrees - 90;
        while (degrees < 0) {
          degrees += 360;
        }
      }
      // Sectors: [0,60) Up, [60,135) Right, [135,225) Down, [225,300) Left, and 300 and above Up
      // again.
      return (degrees < 0) ? None :
        ((degrees < 60) ? Up :
         ((degrees < 135) ? Right :
          ((degrees < 225) ? Down :
           ((degrees < 300) ? Left :
            Up))));
    }

    /**
     * Widens the chosen sector of getOrientation by tolerance on both sides, so neighbouring
     * sectors overlap. For example, Right with tolerance 10 accepts 140, because 140 < 145. A
     * negative angle is unknown and counts as a match (true), while None never matches a known
     * angle.
     */
    public static boolean isSameOrientation(Orientation dir, int degrees, int tolerance) {
      boolean ret = true;

      if (degrees >= 0) {
        if (isDefaultPortrait() == false) {
          degrees = degrees - 90;
          while (degrees < 0) {
            degrees += 360;
          }
        }

        if (dir == Orientation.Up) {
          // Up wraps around 0 degrees
          ret = (degrees > (300 - tolerance) || degrees < (60 + tolerance));
        } else if (dir == Orientation.Right) {
          ret = (degrees > (60 - tolerance) && degrees < (135 + tolerance));
        } else if (dir == Orientation.Down) {
          ret = (degrees > (135 - tolerance) && degrees < (225 + tolerance));
        } else if (dir == Orientation.Left) {
          ret = (degrees > (225 - tolerance) && degrees < (300 + tolerance));
        } else {
          ret = false;
        }
      }
      return ret;
    }

    Orientation(int rotation) {
      this.rotation = rotation;
    }

    int rotation;
  }

  /**
   * Existing RelativeLayout params are reused, with only the dimensions given being overridden.
   * Other params are replaced by new centred ones. The view is then attached through
   * addViewToViewGroup.
   */
  public static void addViewToRelativeLayoutCentered(RelativeLayout rv, View v, Integer width, Integer height) {
    if (v != null && rv != null) {
      ViewGroup.LayoutParams lp = v.getLayoutParams();

      if (lp instanceof RelativeLayout.LayoutParams) {
        RelativeLayout.LayoutParams rllp = (RelativeLayout.LayoutParams) lp;

        rllp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        if (width != null) {
          rllp.width = width;
        }
        if (height != null) {
          rllp.height = height;
        }
      } else {
        // A null dimension becomes 0 pixels here, whereas the branch above keeps the previous
        // value.
        RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams((width == null) ? 0 : width, (height == null) ? 0 : height);
        rllp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        lp = rllp;
      }
      v.setLayoutParams(lp);
      // If v is already a child of rv, this adds nothing, but the params set above still take
      // effect on the next layout.
      addViewToViewGroup(rv, v);
    }
  }

  /**
   * Skips views already inside vg. Otherwise it detaches v from its current parent first, because
   * ViewGroup.addView throws when the child still has a parent. A null vg just detaches the view.
   */
  public static void addViewToViewGroup(ViewGroup vg, View v) {
    if (v != null && v.getParent() != vg) {
      removeView(v);
      if (vg != null) {
        vg.addView(v);
      }
    }
  }

  /**
   * The px argument is treated as a dip value. For example, 10 at density 2.0 gives 20. Without
   * display metrics it is returned unchanged.
   */
  public static float convertDipToPixels(float px) {
    DisplayMetrics dm = getCurrentDisplayMetrics();
    return (dm != null) ? TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, px, dm) : px;
  }

  /**
   * Undoes the current rotation: at 90 or 270 the reported width and height are swapped back. For
   * example, a 1080x1920 phone turned sideways reports 1920x1080, is swapped back to width 1080
   * and height 1920, and so counts as portrait. A square display counts as portrait.
   */
  public static boolean isDefaultPortrait() {
    Display d = getDisplay();
    int width = 0, height = 0, rotation = d.getRotation();
    switch (rotation) {
      case Surface.ROTATION_0:
      case Surface.ROTATION_180:
        width = d.getWidth();
        height = d.getHeight();
        break;
      case Surface.ROTATION_90:
      case Surface.ROTATION_270:
        width = d.getHeight();
        height = d.getWidth();
        break;
    }
    return (height >= width);
  }

  /**
   * Uses the current, rotated metrics; a square display counts as not portrait here, unlike
   * isDefaultPortrait.
   */
  public static boolean isDeviceOrientationPortrait() {
    DisplayMetrics dm = getCurrentDisplayMetrics();
    return (dm.heightPixels > dm.widthPixels);
  }

  @SuppressWarnings("deprecation")
  public static Display getDisplay() {
    Display display = null;
    Context ctx = AndroidUtils.getContext();
    if (ctx != null) {
      WindowManager winMan = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
      if (winMan != null) {
        display = winMan.getDefaultDisplay();
      }
    }
    return display;
  }

  public static DisplayMetrics getCurrentDisplayMetrics() {
    // Builds a new DisplayMetrics on each call; returns null when there is no display.
    DisplayMetrics display = null;
    Display d = getDisplay();
    if (d != null) {
      display = new DisplayMetrics();
      d.getMetrics(display);
    }
    return display;
  }

  /**
   * A null ctx falls back to AndroidUtils.getContext(). Before Honeycomb the older text
   * ClipboardManager is used and the tag is ignored. Any exception, including a null context,
   * makes the result false.
   */
  public static boolean copyToClipboard(Context ctx, String tag, String text) {
    boolean ret = false;
    try {
      if (ctx == null) {
        ctx = AndroidUtils.getContext();
      }
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
        @SuppressWarnings("deprecation")
        android.text.ClipboardManager clip = (android.text.ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE);
        clip.setText(text);
      } else {
        android.content.ClipboardManager clip = (android.content.ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData newPlainText = ClipData.newPlainText(tag, text);
        clip.setPrimaryClip(newPlainText);
      }
      ret = true;
    } catch (Exception ex) {
    }
    return ret;
  }

  /**
   * Set only by init; if init was never called, getScreenLayoutSize returns 0.
   */
  private static Context appContext;
  /**
   * Density source for getDisplayDensity, kept once it is non-null, even if the display later
   * changes.
   */
  private static DisplayMetrics displayMetricsRef;

  /**
   * Returns the screenLayout size bucket, one of Configuration's SCREENLAYOUT_SIZE_ values, after
   * masking off the other flags.
   */
  public static int getScreenLayoutSize() {
    int ret = 0;
    if (appContext != null) {
      Resources res = appContext.getResources();
      if (res != null) {
        Configuration conf = res.getConfiguration();
        if (conf != null) {
          ret = conf.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        }
      }
    }
    return ret;
  }

  /**
   * Returns null when the activity is null or finishing, when no view has that id, or when the
   * view is not a viewClass. Class.isInstance(null) is false, which is what makes the unchecked
   * cast hold.
   */
  public static <T> T findViewById(Activity activity, int id, Class<T> viewClass) {
    View v = null;
    if (activity == null || activity.isFinishing() || viewClass == null) {
      // do nothing
    } else {
      v = activity.findViewById(id);
      if (viewClass.isInstance(v) == false) {
        v = null;
      }
    }
    return (T) v;
  }

  /**
   * Same check as the Activity overload, but it searches the parent's subtree and has no finishing
   * check.
   */
  public static <T> T findViewById(View parent, int id, Class<T> viewClass) {
    View v = null;
    if (parent == null || viewClass == null) {
      // do nothing
    } else {
      v = parent.findViewById(id);
      if (viewClass.isInstance(v) == false) {
        v = null;
      }
    }
    return (T) v;
  }

  /**
   * True only when a context is available and the package manager reports the telephony feature.
   */
  public static boolean hasPhone() {
    boolean ret = false;
    Context ctx = AndroidUtils.getContext();
    if (ctx != null) {
      PackageManager pm = ctx.getPackageManager();
      if (pm != null) {
        ret = pm.hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
      }
    }
    return ret;
  }

  public static void init(Context ctx) {
    appContext = ctx;
  }

  /**
   * Does nothing in layout-editor edit mode. zoomEnabled drives both zoom support and the built-in
   * controls. JavaScript, file access and (from API 11) content access are turned on. From API 16,
   * pages loaded from file URLs are denied access to other file URLs and to other origins. From
   * API 17, media may play without a user gesture.
   */
  @SuppressLint({"NewApi", "SetJavaScriptEnabled"})
  public static void initWebViewSettings(WebView wv, boolean zoomEnabled, boolean overViewMode, boolean wideViewPort) {
    if (wv != null && wv.isInEditMode() == false) {
      WebSettings settings = wv.getSettings();
      if (settings != null) {
        settings.setLoadWithOverviewMode(overViewMode);
        settings.setUseWideViewPort(wideViewPort);
        settings.setSupportZoom(zoomEnabled);
        settings.setBuiltInZoomControls(zoomEnabled);
        settings.setJavaScriptEnabled(true);
        settings.setAllowFileAccess(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
          settings.setAllowContentAccess(true);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
          settings.setAllowUniversalAccessFromFileURLs(false);
          settings.setAllowFileAccessFromFileURLs(false);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
          settings.setMediaPlaybackRequiresUserGesture(false);
        }
      }
    }
  }

  /**
   * Returns the found view, or null if the activity is null or finishing or has no view with that
   * id.
   */
  public static View onClick(Activity in, int id, View.OnClickListener click) {
    View v = null;
    if (in != null && in.isFinishing() == false) {
      v = in.findViewById(id);
      if (v != null) {
        v.setOnClickListener(click);
      }
    }
    return v;
  }

  public static void onClick(View v, View.OnClickListener click) {
    if (v != null) {
      v.setOnClickListener(click);
    }
  }

  /**
   * Like the Activity overload but searches the group's subtree, so it works on inflated layouts.
   */
  public static View onClick(ViewGroup in, int id, View.OnClickListener click) {
    View v = null;
    if (in == null) {
      // do nothing
    } else {
      v = in.findViewById(id);
      if (v != null) {
        v.setOnClickListener(click);
      }
    }
    return v;
  }

  public static int parseColor(String color, int defaultColor) {
    if (color != null) {
      boolean isARGB = true;

      if (color.startsWith("#")) {
        color = color.substring(1);
      } else if (color.startsWith("0x") || color.startsWith("0X")) {
        color = color.substring(2);
      } else if (color.startsWith("color://argb/")) {
        color = color.substring(13);
      } else if (color.startsWith("color://rgba/")) {
        color = color.substring(13);
        isARGB = false;
      }

      try {
        long i = Long.parseLong(color, 16);
        if (color.length() == 3) {
          // handle 3 digits
          long r = (i & 0xF00) >> 8;
          long g = (i & 0xF0) >> 4;
          long b = (i & 0xF);
          r += (r << 4);
          g += (g << 4);
          b += (b << 4);
          defaultColor = Color.argb(255, (int) r, (int) g, (int) b);
        } else if (color.length() == 6) {
          // handle 6 digits
          long r = (i & 0xFF0000) >> 16;
          long g = (i & 0xFF00) >> 8;
          long b = (i & 0xFF);
          defaultColor = Color.argb(255, (int) r, (int) g, (int) b);
        } else if (color.length() == 8) {
          // handle 8 digits
          long a, r, g, b;
          if (isARGB) {
            a = (i & 0xFF000000) >> 24;
            r = (i & 0xFF0000) >> 16;
            g = (i & 0xFF00) >> 8;
            b = (i & 0xFF);
          } else {
            // RGBA order: "11223344" gives r 0x11, g 0x22, b 0x33, a 0x44.
            r = (i & 0xFF000000) >> 24;
            g = (i & 0xFF0000) >> 16;
            b = (i & 0xFF00) >> 8;
            a = (i & 0xFF);
          }
          defaultColor = Color.argb((int) a, (int) r, (int) g, (int) b);
        }
      } catch (Exception ex) {
        // try to parse as a color string
        try {
          defaultColor = Color.parseColor(color);
        } catch (Exception exx) {
        }
      }
    }
    return defaultColor;
  }

  /**
   * True only when the parent is a ViewGroup and removal was requested; a view with no parent
   * gives false.
   */
  public static boolean removeView(View v) {
    boolean removed = false;
    if (v != null) {
      ViewParent p = v.getParent();
      if (p instanceof ViewGroup) {
        ViewGroup vg = (ViewGroup) p;
        vg.removeView(v);
        removed = true;
      }
    }
    return removed;
  }

  /**
   * Arguments run top, right, bottom, left and are reordered for View.setPadding below. Null sides
   * keep their current padding. Dip values are converted and truncated: top 5 at density 1.5
   * becomes 7. setPadding is called only when some side actually changes.
   */
  public static boolean setPadding(View view, Integer top, Integer right, Integer bottom, Integer left, boolean isDip) {
    boolean updated = false;

    if (view == null) {
      // do nothing
    } else {
      int pTop = view.getPaddingTop();
      int pRight = view.getPaddingRight();
      int pBottom = view.getPaddingBottom();
      int pLeft = view.getPaddingLeft();

      if (top != null) {
        int pt = isDip ? (int) convertDipToPixels(top) : top;
        if (pTop != pt) {
          pTop = pt;
          updated = true;
        }
      }
      if (right != null) {
        int pt = isDip ? (int) convertDipToPixels(right) : right;
        if (pRight != pt) {
          pRight = pt;
          updated = true;
        }
      }
      if (bottom != null) {
        int pt = isDip ? (int) convertDipToPixels(bottom) : bottom;
        if (pBottom != pt) {
          pBottom = pt;
          updated = true;
        }
      }
      if (left != null) {
        int pt = isDip ? (int) convertDipToPixels(left) : left;
        if (pLeft != pt) {
          pLeft = pt;
          updated = true;
        }
      }
      
      if (updated) {
        view.setPadding(pLeft, pTop, pRight, pBottom);
      }
    }

    return updated;
  }

  /**
   * False when the activity is null or finishing, or when the id does not resolve to a TextView.
   */
  public static boolean setText(Activity in, int id, String text, boolean hideIfEmpty) {
    boolean updated = false;
    if (in == null || in.isFinishing()) {
      // do nothing
    } else {
      View v = in.findViewById(id);
      if (v instanceof TextView) {
        updated = setText((TextView) v, text, hideIfEmpty);
      }
    }
    return updated;
  }

  /**
   * Returns true only when the content differs; TextUtils.equals compares characters, so setting
   * the same string again skips setText.
   */
  public static boolean setText(TextView v, String text, boolean hideIfEmpty) {
    boolean updated = false;
    if (v == null) {
      // do nothing
    } else {
      CharSequence currentText = v.getText();
      updated = !TextUtils.equals(currentText, text);
      if (updated) {
        v.setText(text);
      }
      // Visibility is applied even when the text was unchanged; null and "" both hide the view.
      if (hideIfEmpty) {
        int vis = (TextUtils.isEmpty(text)) ? View.GONE : View.VISIBLE;
        v.setVisibility(vis);
      }
    }
    return updated;
  }

  public static boolean setText(ViewGroup in, int id, String text, boolean hideIfEmpty) {
    boolean updated = false;
    if (in == null) {
      // do nothing
    } else {
      View v = in.findViewById(id);
      if (v instanceof TextView) {
        updated = setText((TextView) v, text, hideIfEmpty);
      }
    }
    return updated;
  }

  public static void setVisibility(View v, int vis) {
    if (v != null) {
      v.setVisibility(vis);
    }
  }

  /**
   * Starts from the metrics size, then reads the raw size by reflection on API 14–16, or
   * getRealSize from API 17. Any exception keeps the metrics values. When isDP is true both sides
   * are divided by the cached density: 1080 px at density 3 gives 360.
   */
  public static Size getDisplaySize(boolean isDP) {
    Display d = getDisplay();
    DisplayMetrics metrics = getCurrentDisplayMetrics();
    float height = metrics.heightPixels, width = metrics.widthPixels;

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
      try {
        width = ((Integer) Display.class.getMethod("getRawWidth").invoke(d));
        height = ((Integer) Display.class.getMethod("getRawHeight").invoke(d));
      } catch (Exception e) {
      }
    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
      try {
        Point realSize = new Point();
        Display.class.getMethod("getRealSize", Point.class).invoke(d, realSize);
        width = realSize.x;
        height = realSize.y;
      } catch (Exception e) {
      }
    }

    if (isDP) {
      float density = getDisplayDensity();
      width /= density;
      height /= density;
    }

    return new Size(width, height);
  }

  /**
   * Uses 1 as long as no metrics are available; the lookup is retried on each call until it
   * succeeds.
   */
  public static float getDisplayDensity() {
    if (displayMetricsRef == null) {
      displayMetricsRef = UIUtil.getCurrentDisplayMetrics();
    }
    return (displayMetricsRef == null) ? 1 : displayMetricsRef.density;
  }
}
