/*
 * Holds theme settings read from a configuration map and works out the effective tint color. A
 * user-chosen tint saved in SharedPreferences wins when the selected module allows user tint;
 * otherwise the configured or module tint applies, then a built-in default. Changes to the tint or
 * menu text color are announced to listeners by event name. The static resolveColor helpers turn
 * color strings, including a "${tintColor}" placeholder, into packed colors through the default
 * AppConfig's theme.
 */
package com.ixbevo.express.model;

import android.content.SharedPreferences;
import android.graphics.Color;

import com.ixbevo.express.ExpressApp;
import com.ixbevo.util.MapUtil;
import com.ixbevo.util.UIUtil;
import com.ixbevo.util.event.ListenerRefs;

import java.util.Map;

public class Theme {
    private Section selectedModule;
    private boolean allowsUserTint;

    /**
     * Cached from preferences on first read or set by setUserTintColor; null means no saved user
     * choice has been seen.
     */
    private Integer userTintColor;
    /**
     * Set only for DefaultTheme in this class, and it takes precedence over defaultTintColor in
     * getTintColor.
     */
    private Integer tintColor;
    private String tintColorSamples;
    private Integer defaultTintColor;
    private Integer defaultMenuTextColor;
    private Gradient sideMenuBg;
    private Gradient speechBarBg;
    private String speechBarTextColor;
    private float speechDefaultSpeed;
    private int readerMinFont, readerMaxFont, readerDefaultFont;

    private String alertNewStoriesBgColor;
    private String alertNewStoriesFgColor;
    private int publishDateColor;
    private String continueTextColor;
    private String sideMenuSeparatorColor;

    public final ListenerRefs<Theme> listeners = new ListenerRefs<>();

    public static final int DefaultTintColor = 0xFFD12594;
    public static final int DefaultMenuTextColor = 0xFFFFFFFF;
    public static final String EventTintColorDidChange = "EventTintColorDidChange";
    public static final String EventMenuTextColorDidChange = "EventMenuTextColorDidChange";
    /**
     * Given a fixed tint by the static block below, so its getTintColor never reaches the later
     * fallbacks unless a user tint applies.
     */
    public static final Theme DefaultTheme = new Theme();

    static {
        DefaultTheme.tintColor = DefaultTintColor;
    }

    public static Theme create(Map<String, Object> map) {
        Theme ret;
        if (map == null) {
            ret = null;
        } else {
            ret = new Theme();
            ret.update(map);
        }
        return ret;
    }

    /**
     * Returns defColor unchanged when the section is null or its details lack the key.
     */
    public static int resolveColor(Section section, String clrKey, int defColor) {
        if (section != null) {
            String clrStr = MapUtil.getString(section.getDetails(), clrKey, "/", null);
            if (clrStr != null) {
                defColor = resolveColor(clrStr, defColor);
            }
        }
        return defColor;
    }

    /**
     * Resolves only when a default AppConfig with a theme exists; otherwise even a parsable string
     * returns defColor. The placeholder match ignores case, so "${TINTCOLOR}" also maps to the
     * current tint.
     */
    public static int resolveColor(String clrStr, int defColor) {
        if (clrStr != null) {
            AppConfig cfg = AppConfig.getDefault();
            if (cfg != null) {
                Theme theme = cfg.getTheme();
                if (theme != null) {
                    if (clrStr.equalsIgnoreCase("${tintColor}")) {
                        defColor = theme.getTintColor();
                    } else {
                        int ret = UIUtil.parseColor(clrStr, defColor);
                        defColor = ret;
                    }
                }
            }
        }
        return defColor;
    }

    public String getAlertNewStoriesBgColor() {
        return alertNewStoriesBgColor;
    }

    public void setAlertNewStoriesBgColor(String alertNewStoriesBgColor) {
        this.alertNewStoriesBgColor = alertNewStoriesBgColor;
    }

    public String getAlertNewStoriesFgColor() {
        return alertNewStoriesFgColor;
    }

    public void setAlertNewStoriesFgColor(String alertNewStoriesFgColor) {
        this.alertNewStoriesFgColor = alertNewStoriesFgColor;
    }

    public String getContinueTextColor() {
        return continueTextColor;
    }

    public void setContinueTextColor(String continueTextColor) {
        this.continueTextColor = continueTextColor;
    }

    public Integer getDefaultTintColor() {
        return defaultTintColor;
    }

    public Integer getDefaultMenuTextColor() {
        return defaultMenuTextColor;
    }

    public void setDefaultTintColor(Integer defaultTintColor) {
        this.defaultTintColor = defaultTintColor;
    }

    public void setDefaultMenuTextColor(Integer defaultMenuTextColor) {
        this.defaultMenuTextColor = defaultMenuTextColor;
    }

    public int getPublishDateColor() {
        return publishDateColor;
    }

    public void setPublishDateColor(int publishDateColor) {
        this.publishDateColor = publishDateColor;
    }

    public int getReaderDefaultFont() {
        return readerDefaultFont;
    }

    public void setReaderDefaultFont(int readerDefaultFont) {
        this.readerDefaultFont = readerDefaultFont;
    }

    public int getReaderMaxFont() {
        return readerMaxFont;
    }

    public void setReaderMaxFont(int readerMaxFont) {
        this.readerMaxFont = readerMaxFont;
    }

    public int getReaderMinFont() {
        return readerMinFont;
    }

    public void setReaderMinFont(int readerMinFont) {
        this.readerMinFont = readerMinFont;
    }

    public Gradient getSideMenuBg() {
        return sideMenuBg;
    }

    public void setSideMenuBg(Gradient sideMenuBg) {
        this.sideMenuBg = sideMenuBg;
    }

    public String getSideMenuSeparatorColor() {
        return sideMenuSeparatorColor;
    }

    public void setSideMenuSeparatorColor(String sideMenuSeparatorColor) {
        this.sideMenuSeparatorColor = sideMenuSeparatorColor;
    }

    public Gradient getSpeechBarBg() {
        return speechBarBg;
    }

    public void setSpeechBarBg(Gradient speechBarBg) {
        this.speechBarBg = speechBarBg;
    }

    public String getSpeechBarTextColor() {
        return speechBarTextColor;
    }

    public void setSpeechBarTextColor(String speechBarTextColor) {
        this.speechBarTextColor = speechBarTextColor;
    }

    public float getSpeechDefaultSpeed() {
        return speechDefaultSpeed;
    }

    public void setSpeechDefaultSpeed(float speechDefaultSpeed) {
        this.speechDefaultSpeed = speechDefaultSpeed;
    }

    /**
     * Order: the user tint (only if allowed and saved), then tintColor, then the module or config
     * default, then the built-in constant.
     */
    public int getTintColor() {
        if (allowsUserTint) {
            Integer userTint = getUserTintColor();
            if (userTint != null) {
                return userTint;
            }
        }
        return tintColor != null ? tintColor
                : defaultTintColor != null ? defaultTintColor
                : DefaultTintColor;
    }

    public String getTintColorSamples() {
        return tintColorSamples;
    }

    public void setTintColorSamples(String tintColorSamples) {
        this.tintColorSamples = tintColorSamples;
    }

    /**
     * A missing preference leaves the field null, so preferences are checked again on each call.
     * The fallback passed to getInt is never used because the key is known to exist.
     */
    public Integer getUserTintColor() {
        if (userTintColor == null) {
            SharedPreferences preferences = ExpressApp.getInstance().getPreferences();
            if (preferences.contains("UserTintColor")) {
                userTintColor = preferences.getInt("UserTintColor",
                        defaultTintColor == null ? DefaultTintColor : defaultTintColor);
            }
        }
        return userTintColor;
    }

    /**
     * Returns 0 when nothing is saved; the -1 fallback is unreachable after the contains check.
     */
    public static Integer getUserMenuTextColor() {
        int userMenuTextColor = 0;
        SharedPreferences preferences = ExpressApp.getInstance().getPreferences();
        if (preferences.contains("UserMenuTextColor")) {
            userMenuTextColor = preferences.getInt("UserMenuTextColor", -1);
        }
        return userMenuTextColor;
    }

    /**
     * Runs only when a different module object is passed, and mod must be non-null. allowsUserTint
     * defaults to true, and the tint event fires even though the menu text color may also have
     * changed.
     */
    public void setSelectedModule(Section mod) {
        if (selectedModule != mod) {
            selectedModule = mod;
            allowsUserTint = mod.getDetailBool("allowsUserTint", true);
            this.setDefaultTintColor(mod.getDetailColor("tintColor", Theme.DefaultTintColor));
            this.setDefaultMenuTextColor(mod.getDetailColor("menuTextColor", Theme.DefaultMenuTextColor));
            listeners.fire(this, EventTintColorDidChange, null);
        }
    }

    /**
     * The cached value changes before saving, so a failed save returns false without firing the
     * event but still leaves the new tint in memory. apply() writes in the background.
     */
    public boolean setUserTintColor(int color) {
        userTintColor = color;
        SharedPreferences settings = ExpressApp.getInstance().getPreferences();
        try {
            settings.edit()
                    .putInt("UserTintColor", color)
                    .apply();
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
        listeners.fire(this, EventTintColorDidChange, null);
        return true;
    }

    /**
     * Not cached here; getUserMenuTextColor reads preferences on every call.
     */
    public boolean setUserMenuTextColor(int color) {
        SharedPreferences settings = ExpressApp.getInstance().getPreferences();
        try {
            settings.edit()
                    .putInt("UserMenuTextColor", color)
                    .apply();
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
        listeners.fire(this, EventMenuTextColorDidChange, null);
        return true;
    }

    /**
     * Defaults: fonts 20, 40 and 10 for default, max and min; speech speed 0.36; publish date
     * black. The configured tint goes into defaultTintColor, not tintColor, so getTintColor
     * reaches it after any user tint.
     */
    private void update(Map<String, Object> map) {
        setAlertNewStoriesBgColor(MapUtil.getString(map, "alertNewStoriesBgColor", null));
        setAlertNewStoriesFgColor(MapUtil.getString(map, "alertNewStoriesFgColor", null));
        setContinueTextColor(MapUtil.getString(map, "continueTextColor", null));
        setPublishDateColor(MapUtil.getColor(map, "publishDateColor", null, Color.BLACK));
        setReaderDefaultFont(MapUtil.getInt(map, "readerDefaultFont", 20));
        setReaderMaxFont(MapUtil.getInt(map, "readerMaxFont", 40));
        setReaderMinFont(MapUtil.getInt(map, "readerMinFont", 10));
        setSideMenuBg(Gradient.create(MapUtil.getMap(map, "sideMenuBg", null)));
        setSideMenuSeparatorColor(MapUtil.getString(map, "sideMenuSeparatorColor", null));
        setSpeechBarBg(Gradient.create(MapUtil.getMap(map, "speechBarBg", null)));
        setSpeechBarTextColor(MapUtil.getString(map, "speechBarTextColor", null));
        setSpeechDefaultSpeed(MapUtil.getFloat(map, "speechDefaultSpeed", 0.36f, null));
        setDefaultTintColor(MapUtil.getColor(map, "tintColor", null, Theme.DefaultTintColor));
        setTintColorSamples(MapUtil.getString(map, "tintColorSamples", null));
        listeners.fire(this, EventTintColorDidChange, null);
    }
}
