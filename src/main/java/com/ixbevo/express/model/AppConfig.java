/*
 * Online configuration that holds the display mode, the menu tree of Section objects, the selected
 * module and the Theme. When the values change, valuesDidChange rebuilds the theme first and then
 * the menu. Setting the menu restores the selected module from the "EJSelectedModuleKey"
 * preference, or falls back to the first section. setSelectedModule saves a changed code and fires
 * EventSelectedModuleDidChange. Tint changes from the theme are forwarded as
 * EventThemeTintColorDidChange. Static helpers build chart image URLs from templates in the
 * default configuration.
 */
package com.ixbevo.express.model;

import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;

import com.ixbevo.express.ExpressApp;
import com.ixbevo.util.MapUtil;
import com.ixbevo.util.TypeUtil;
import com.ixbevo.util.event.Event;
import com.ixbevo.util.event.Listener;
import com.ixbevo.util.network.OnlineConfig;

import java.util.Map;

public class AppConfig extends OnlineConfig {

    public static final String EventSelectedModuleDidChange = "EventSelectedModuleDidChange";
    public static final String EventThemeTintColorDidChange = "EventThemeTintColorDidChange";

    private int displayMode;
    private Section menu;
    private Section selectedModule;
    private Theme theme;

    public static AppConfig getDefault() {
        // Casts the shared default held by OnlineConfig, which all static helpers here also read.
        return (AppConfig)defaultConfig;
    }

    public AppConfig() {
    }

    public int getDisplayMode() {
        return this.displayMode;
    }

    public void setDisplayMode(int displayMode) {
        this.displayMode = displayMode;
    }

    public Section getMenu() {
        return this.menu;
    }

    public void setMenu(Section aMenu) {
        if(aMenu != null) {
            // The menu is made a root before it is stored and searched for the saved module.
            aMenu.initAsRoot();
        }

        this.menu = aMenu;

        if(this.menu != null) {
            //only initialize selectedModule when menu is available
            final String selMod = ExpressApp.getInstance().getPreferences().getString("EJSelectedModuleKey", null);
            Section mod = null;
            // If no code is saved, or the code is not in the new menu, the first section (index 0)
            // is selected.
            if(selMod != null) {
                mod = this.menu.getSection(selMod);
            }

            if(mod == null) {
                mod = this.menu.getSection(0);
            }

            setSelectedModule(mod);
        }
    }

    public Section getSelectedModule() {
        // Resolved lazily by a depth-first search for the saved code; it stays null while there is
        // no menu.
        if(this.selectedModule == null) {
            final String code = ExpressApp.getInstance().getPreferences().getString("EJSelectedModuleKey", null);
            if(this.menu != null) {
                this.selectedModule = this.menu.dfsForCode(code);
            }
        }

        return this.selectedModule;
    }

    public void setSelectedModule(Section selectedModule) {
        // Compares by reference, so setting the same Section object again does nothing, not even a
        // theme update.
        if(this.selectedModule != selectedModule) {
            this.selectedModule = selectedModule;

            if(this.theme != null) {
                this.theme.setSelectedModule(selectedModule);
            }

            if(selectedModule != null) {
                //save this selected module to preferences
                final SharedPreferences pref = ExpressApp.getInstance().getPreferences();

                String oldCode = pref.getString("EJSelectedModuleKey", null);
                String code = selectedModule.getCode();
                // The event fires only when the code differs from the saved one; restoring the
                // saved module in setMenu fires nothing, while falling back to section 0 with a
                // different code fires it.
                if(!TextUtils.equals(oldCode, code)) {
                    // commit writes the preference at once, so a later getSelectedModule reads the
                    // new code.
                    pref.edit().putString("EJSelectedModuleKey", code).commit();

                    this.listeners.fire(this, AppConfig.EventSelectedModuleDidChange, selectedModule);
                }
            }
        }
    }

    public Theme getTheme() {
        // Never returns null: a missing theme falls back to Theme.DefaultTheme.
        return this.theme == null ? Theme.DefaultTheme : this.theme;
    }

    public void setTheme(Theme theme) {
        if(this.theme != null) {
            // Detaches from the old theme so its tint events stop being forwarded.
            this.theme.listeners.remove(this.themeListener);
        }
        this.theme = theme;
        if(theme != null) {
            // Registered weakly; the themeListener field keeps the listener reachable for as long
            // as this config lives.
            theme.listeners.addWeak(this.themeListener);
        }
    }

    @Override
    protected void valuesDidChange() {
        // The theme is set before the menu, so the module chosen inside setMenu is passed to the
        // new theme.
        setTheme(Theme.create(getMap("theme", null)));
        setMenu(Section.create(getRawMap("menu")));
    }

    protected final Listener<Theme> themeListener = new Listener<Theme>() {
        @Override
        public void on(Theme source, Event event) {
            if(event.is("EventTintColorDidChange"))
                AppConfig.this.listeners.fire(AppConfig.this, EventThemeTintColorDidChange, source);
        }
    };


    /**
     * A "1d" period uses the chartImage template with a timestamp and token; any other period uses
     * longPeriodChartImage. Returns null when there is no default config.
     */
    public static String getUrlForChartImage(String aStockCode,String aPeriod , int aWidth, int aHeight,boolean aVolume){
        Map<String, Object> parameters = null;
        String imageUrl = null;
        int fontSize = 16;

        OnlineConfig config = OnlineConfig.getDefault();
        if(config != null) {
            
            if(aPeriod.equals("1d")){
                String chart = (aVolume) ?"volumeChart" : "noMiniChart";
                // Prepare parameter
                chart = defaultConfig.getString("app/market/chartImage/" + chart);

                String timestamp = Long.toString(System.currentTimeMillis());
                // The token is the MD5 hex of prefix, timestamp and suffix, so it changes on every
                // call together with the timestamp.
                String token =TypeUtil.toMd5HexString("CHART_TOKEN_PREFIX" + timestamp + "CHART_TOKEN_SUFFIX");
                parameters = MapUtil.toMap("fontSize",fontSize, "width",aWidth, "height",aHeight, "miniChart",chart, "code",Uri.encode(aStockCode),
                        "timestamp",timestamp, "token",token);

                imageUrl = defaultConfig.getString("app/market/chartImage",parameters);
            }else{
                // Any period other than "3y" maps to the period6M template key.
                String period = (aPeriod.equals("3y"))?"period3Y":"period6M";
                period = defaultConfig.getString("app/market/longPeriodChartImage/" + period);
                String chart = (aVolume) ?"volumeChart" : "noMiniChart";
                chart = defaultConfig.getString("app/market/longPeriodChartImage/" + chart);
                parameters = MapUtil.toMap("fontSize",fontSize, "width",aWidth, "height",aHeight, "miniChart",chart, "code",aStockCode, "period",period);

                imageUrl = defaultConfig.getString("app/market/longPeriodChartImage",parameters);
            }

        }
        return imageUrl;
    }

    public static String getUrlForChartLargeImage(String aStockCode,int aWidth, int aHeight  ){

        String timestamp = Long.toString(System.currentTimeMillis());
        // Same timestamp-and-token scheme as the one-day chart, but hashed with SHA-256.
        String token =TypeUtil.toSha256HexString("LARGE_CHART_TOKEN_PREFIX" + timestamp + "LARGE_CHART_TOKEN_SUFFIX");
        final Map<String, Object> parameters = MapUtil.toMap("width", aWidth, "height", aHeight, "code",aStockCode,
                "timestamp",timestamp, "token",token);

        return defaultConfig.getString("app/market/largeChartImage", parameters);
    }
}
