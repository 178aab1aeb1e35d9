/*
 * Schedules a repeating elapsed-time alarm that broadcasts back to this receiver, and on each
 * broadcast starts BackgroundService with the refresh-all action. setAlarm and cancelAlarm both
 * build their PendingIntent through alarmIntent, so the cancel matches the alarm that was set.
 */
package com.ixbevo.express;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

/**
 * Starts the background refresh each time the repeating alarm set by setAlarm fires.
 */
public class AlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // The receiver only hands off the work; the download runs in BackgroundService, not inside
        // onReceive.
        Intent service = new Intent(context, BackgroundService.class);
        service.setAction(BackgroundService.ACTION_REFRESH_ALL);
        context.startService(service);
    }

    /**
     * Request code 0 and an intent with no action or extras mean every call yields an equal
     * PendingIntent, which is what lets cancelAlarm find the one setAlarm registered.
     */
    private PendingIntent alarmIntent(Context context) {
        return PendingIntent.getBroadcast(context, 0, new Intent(context, AlarmReceiver.class), 0);
    }

    public void setAlarm(Context context, int seconds) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // 1000L makes the product a long so a large seconds value cannot overflow int; e.g. 900
        // gives 900000 ms, and the first alarm fires one interval from now.
        long interval = seconds * 1000L;
        alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + interval,
                interval, alarmIntent(context));
    }

    public void cancelAlarm(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(alarmIntent(context));
    }
}
