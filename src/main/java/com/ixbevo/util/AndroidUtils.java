/*
 * Keeps the application Context in a static field and, on init, turns logging on for debuggable
 * builds, initializes other utility classes with that Context and enables WebView debugging.
 * getContext and getResources return null until init has run.
 */
package com.ixbevo.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.res.Resources;
import android.os.Build;
import android.webkit.WebView;

public class AndroidUtils {

    private static Context context;

    public static Context getContext() {
        return context;
    }

    public static Resources getResources() {
        return context == null ? null : context.getResources();
    }

    public static void init(Context context) {
        AndroidUtils.context = context;
        // Detect debug mode
        boolean isApkDebugable = false;
        // The debuggable flag of the installed app decides both logging and WebView debugging.
        if ((0 != (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE))) {
            isApkDebugable = true;
        }
        Log.setEnabled(isApkDebugable);
        // Initialize utility classes
        ThreadUtil.init();
        Device.init(context);
        Network.init(context);
        Storage.init(context);
        AppUtil.init(context);
        UIUtil.init(context);
        // Enable debug feature for WebView
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && isApkDebugable) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
    }

}
