/*
 * Posts informational notifications that open MainActivity when tapped, and returns the counter id
 * each one was posted under.
 */
package com.lordanex.global;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.lordanex.R;
import com.lordanex.activity.MainActivity;

public class NotificationService {
    private Context mContext;
    private NotificationManager manager;
    /**
     * Id for the next notification; it starts at 0 and grows by one per post, so notifications
     * from one instance do not replace each other.
     */
    private int lastId = 0;

    public NotificationService(Context context) {
        this.mContext = context;
        this.manager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public static final int NOTIFICATION_REQ = 1;
    public int createInfoNotification(String title, String message) {
        Intent notificationIntent = new Intent(this.mContext, MainActivity.class);

        // The fixed request code with FLAG_CANCEL_CURRENT cancels the PendingIntent made by the
        // previous call and creates a fresh one.
        PendingIntent pendingIntent = PendingIntent.getActivity(this.mContext, NOTIFICATION_REQ, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        NotificationCompat.Builder nb = new NotificationCompat.Builder(mContext)
                .setSmallIcon(R.drawable.ic_launcher)
                .setAutoCancel(true)
                .setTicker(message)
                .setContentText(message)
                .setContentIntent(pendingIntent)
                .setWhen(System.currentTimeMillis())
                .setContentTitle(title)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setDefaults(Notification.DEFAULT_ALL);

        manager.notify(lastId, nb.getNotification());
        // Returns the id just used, then advances the counter: the first call returns 0, the next
        // 1.
        return lastId++;
    }
}
