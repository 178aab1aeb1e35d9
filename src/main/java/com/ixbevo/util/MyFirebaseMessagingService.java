/*
 * Receives Firebase push messages and shows each one as a high-priority system notification. The
 * notification uses the "alert" data field as its text, and tapping it opens MainActivity.
 */
package com.ixbevo.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.ixbevo.express.R;
import com.ixbevo.express.activities.MainActivity;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Incremented after each notify call, so each message gets its own notification id and does
     * not replace an earlier one. The counter restarts at 0 whenever a new service instance is
     * created.
     */
    private int lastPushId = 0;

    /**
     * Set only when a message carries data. A message without data is shown with the previous
     * text, or with null if none has arrived yet.
     */
    String content;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        if (remoteMessage.getData() != null && remoteMessage.getData().size() > 0) {
            // A missing "alert" key becomes an empty string, so the notification shows just the
            // title.
            content = remoteMessage.getData().get("alert") == null ? "" : remoteMessage.getData().get("alert");
        }

        sendNotification(content);
    }


    // Shows a push notification that opens the main activity.
    private void sendNotification(String messageBody) {
        Intent intent = new Intent(this, MainActivity.class);
        // With these flags, an existing MainActivity at the top of its task is reused instead of
        // being stacked as a new instance.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Request code 0 with the same intent makes every notification share one PendingIntent.
        // FLAG_UPDATE_CURRENT refreshes it and FLAG_ONE_SHOT allows it to fire only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(getResources().getString(R.string.pushnotificationheader))
                .setContentText(messageBody)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent)
                .setPriority(Notification.PRIORITY_HIGH)
                .setDefaults(Notification.DEFAULT_ALL);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.notify(lastPushId, notificationBuilder.build());
        lastPushId++;
    }


}
