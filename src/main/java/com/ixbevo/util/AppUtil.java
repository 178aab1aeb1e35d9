/*
 * Lazily reads and caches the app's version name and code from PackageManager using the Context
 * stored by init, which must be called first.
 */
package com.ixbevo.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class AppUtil {

    private static String appVersion;
    private static int appVersionCode = -1;
    private static Context context;

    public static String getAppVersion() {
        // Double-checked lock so only the first successful lookup queries PackageManager; on
        // failure, including a missing Context, it returns an empty string without caching, so the
        // next call retries.
        if (appVersion == null) {
            synchronized (AppUtil.class) {
                if (appVersion == null) {
                    try {
                        PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                        appVersion = pInfo.versionName;
                    } catch (Exception e) {
                        e.printStackTrace();
                        return "";
                    }
                }
            }
        }
        return appVersion;
    }

    public static int getAppVersionCode() {
        // -1 marks not yet loaded; if the lookup fails the field stays -1, which is returned and
        // retried next call.
        if (appVersionCode < 0) {
            synchronized (AppUtil.class) {
                if (appVersionCode < 0) {
                    try {
                        PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                        appVersionCode = pInfo.versionCode;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return appVersionCode;
    }

    public static void init(Context context) {
        AppUtil.context = context;
    }

}
