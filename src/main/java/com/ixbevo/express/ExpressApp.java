/*
 * Sets up shared singletons when the process starts: the static instance, AndroidUtils, the online
 * config chosen by the build type, the online asset manager and the ad manager, then registers for
 * network status notifications. On each such notification it broadcasts INTERNET_LOST if the
 * network is down, and on a configuration change it posts an orientation notification only when
 * the orientation really changed. Reader settings are kept in the private "ExpressApp" preferences
 * and applied to AppConfig.getDefault(), so the load methods do nothing before a config exists.
 */
package com.ixbevo.express;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;

import com.google.android.gms.analytics.Tracker;
import com.ixbevo.ad.dfp.AdManager;
import com.ixbevo.express.model.AppConfig;
import com.ixbevo.util.AndroidUtils;
import com.ixbevo.util.Network;
import com.ixbevo.util.Notification;
import com.ixbevo.util.NotificationCenter;
import com.ixbevo.util.network.OnlineAssetManager;
import com.ixbevo.util.network.OnlineConfig;

import java.util.HashMap;

/**
 * The application: sets up the utilities, the online config and the ads, and keeps the settings
 * that every screen shares.
 */
public class ExpressApp extends Application implements NotificationCenter.NotificationObserver {
    /**
     * Set in onCreate, so getInstance returns null before the application is created.
     */
    private static ExpressApp instance;

    private boolean memoryState;
    private Context currentContext;
    private Tracker tracker;
    /**
     * The last orientation seen, so onConfigurationChanged can ignore changes that keep it.
     */
    private int orientation;

    public static ExpressApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        orientation = getResources().getConfiguration().orientation;

        AndroidUtils.init(this);
        // The build type's name, e.g. "prd", picks the config; it becomes the default before the
        // asset manager is built from it.
        OnlineConfig config = OnlineConfig.get(Constants.AppBuildType.toString());
        config.setAsDefault();
        new OnlineAssetManager(config, new HashMap<String, Object>()).setDefault();
        AdManager.init();

        NotificationCenter.getDefaultNotificationCenter()
                .addStrongObserver(Network.NetworkStatusDidChangeNotification, this);
    }

    @Override
    public boolean observeNotification(String notificationName, Object object, Object info) {
        // Every network status notification triggers this check, and only the lost state is
        // broadcast.
        if (!Network.isConnected()) {
            sendBroadcast(new Intent("INTERNET_LOST"));
        }
        return false;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation != orientation) {
            orientation = newConfig.orientation;
            Intent intent = new Intent(Notification.DeviceOrientationDidChange);
            // toLandscape is true only for ORIENTATION_LANDSCAPE; any other orientation value
            // counts as not landscape.
            intent.putExtra("toLandscape", orientation == Configuration.ORIENTATION_LANDSCAPE);
            NotificationCenter.getDefaultNotificationCenter()
                    .postNotification(Notification.DeviceOrientationDidChange, this, intent);
        }
    }

    public SharedPreferences getPreferences() {
        return getSharedPreferences("ExpressApp", MODE_PRIVATE);
    }

    public boolean getMemoryState() {
        return memoryState;
    }

    public void setMemoryState(boolean memoryState) {
        this.memoryState = memoryState;
    }

    public void setCurrentContext(Context context) {
        this.currentContext = context;
    }

    /**
     * Synchronized so two threads asking at once still share a single Tracker.
     */
    public synchronized Tracker getGATracker() {
        if (tracker == null) {
            tracker = new Tracker();
        }
        return tracker;
    }

    public void loadFontSize() {
        AppConfig cfg = AppConfig.getDefault();
        // 0 means no size was saved, and the theme keeps its default font.
        int size = getPreferences().getInt("FontSize", 0);
        if (cfg != null && size > 0) {
            cfg.getTheme().setReaderDefaultFont(size);
        }
    }

    public void saveFontSize(int size) {
        // commit writes synchronously, blocking the calling thread until the value is stored.
        getPreferences().edit().putInt("FontSize", size).commit();
    }

    public void loadDisplayMode() {
        AppConfig cfg = AppConfig.getDefault();
        if (cfg != null) {
            // The current display mode is the fallback, so with nothing saved it is left
            // unchanged.
            cfg.setDisplayMode(getPreferences().getInt("DisplayMode", cfg.getDisplayMode()));
        }
    }

    public void saveDisplayMode() {
        AppConfig cfg = AppConfig.getDefault();
        if (cfg != null) {
            getPreferences().edit().putInt("DisplayMode", cfg.getDisplayMode()).commit();
        }
    }

    public int loadLastRunVersion() {
        return getPreferences().getInt("LastRunVersion", 0);
    }

    public void saveLastRunVersion(int version) {
        getPreferences().edit().putInt("LastRunVersion", version).commit();
    }

    public void openMarket(Activity activity) {
        // The market scheme opens this package's store page; NEW_TASK lets it start as its own
        // task, and with no app handling market links startActivity throws
        // ActivityNotFoundException.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }
}
