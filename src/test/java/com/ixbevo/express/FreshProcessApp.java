package com.ixbevo.express;

import com.ixbevo.stubs.StandInServer;
import com.ixbevo.util.NotificationCenter;
import com.ixbevo.util.network.OnlineConfig;

import java.lang.reflect.Field;

/**
 * ExpressApp as a new process starts it, with the stand-in server already up: Robolectric keeps
 * the static state of one test's app for the next, so the singletons a process would start
 * without are dropped first.
 */
public class FreshProcessApp extends ExpressApp {
    @Override
    public void onCreate() {
        try {
            StandInServer.start();
            Field center = NotificationCenter.class.getDeclaredField("defaultNotificationCenter");
            center.setAccessible(true);
            center.set(null, null);
            Field configs = OnlineConfig.class.getDeclaredField("configs");
            configs.setAccessible(true);
            ((java.util.Map<?, ?>) configs.get(null)).clear();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
