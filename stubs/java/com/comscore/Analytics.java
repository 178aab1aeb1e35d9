// Stand-in for comScore's Analytics (not served here): counts and logs foreground changes.
package com.comscore;

import android.util.Log;

public class Analytics {
    public static int foregroundCount;

    public static synchronized void notifyEnterForeground() {
        foregroundCount++;
        Log.i("comScore", "enter foreground, " + foregroundCount);
    }

    public static synchronized void notifyExitForeground() {
        foregroundCount--;
        Log.i("comScore", "exit foreground, " + foregroundCount);
    }
}
