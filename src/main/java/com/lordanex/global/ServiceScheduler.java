/*
 * Drives HttpService from AlarmManager with two repeating alarms told apart by the "rid" extra: a
 * half-hourly sync (id 0) and a daily notification check (id 1). Each schedule method first
 * cancels its earlier alarm, then keeps the new PendingIntent in a field that its cancel method
 * needs. Cancelling before any schedule call on this instance does nothing.
 */
package com.lordanex.global;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.lordanex.log.Log;
import com.lordanex.service.HttpService;

import java.util.Calendar;

public class ServiceScheduler {
    private static final String TAG = ServiceScheduler.class.getSimpleName();

    private static final int SYNC_REQ_ID = 0;
    private static final int NOTIF_REQ_ID = 1;

    private Long syncInterval = AlarmManager.INTERVAL_HALF_HOUR;
    private Long dayInterval = AlarmManager.INTERVAL_DAY;
    private PendingIntent syncPendingRequest;
    private PendingIntent notifPendingRequest;

    private AlarmManager alarmMgr;
    private Context mContext;

    public ServiceScheduler(Context context) {
        this.mContext = context;
        alarmMgr = (AlarmManager)this.mContext.getSystemService(Context.ALARM_SERVICE);
    }

    public void scheduleSync() {
        cancelSync();
        Log.i(TAG, "Schedule sync task");
        Intent intent = new Intent(mContext, HttpService.class);
        intent.putExtra("rid", SYNC_REQ_ID);
        syncPendingRequest = PendingIntent.getService(mContext, SYNC_REQ_ID, intent, 0);
        // The first sync fires about one interval after scheduling, not immediately, and inexact
        // repeating lets the system batch later runs.
        Long startTime = System.currentTimeMillis() + this.syncInterval;
        alarmMgr.setInexactRepeating(AlarmManager.RTC_WAKEUP, startTime, syncInterval, syncPendingRequest);
    }

    public void cancelSync() {
        Log.i(TAG, "Cancel sycn task");
        if (alarmMgr != null && syncPendingRequest != null) {
            alarmMgr.cancel(syncPendingRequest);
        }
    }

    public void scheduleNotification() {
        cancelNotification();
        Log.i(TAG, "Schedule notification task");
        // Sets tomorrow at 00:05:00, with milliseconds kept from now: a call at 14:30 and a call
        // at 00:02 both first fire at 00:05 on the next day, then every 24 hours.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 5);
        calendar.set(Calendar.SECOND, 0);
        calendar.add(Calendar.DAY_OF_MONTH, 1);

        Intent intent = new Intent(mContext, HttpService.class);
        intent.putExtra("rid", NOTIF_REQ_ID);
        // Extras do not make PendingIntents distinct, so the separate request code keeps this
        // alarm from replacing the sync alarm.
        notifPendingRequest = PendingIntent.getService(mContext, NOTIF_REQ_ID, intent, 0);
        alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), dayInterval, notifPendingRequest);
        Log.i(TAG, "Scheduled at " + calendar.getTime());
    }

    public void cancelNotification() {
        Log.i(TAG, "Cancel notification task");
        if (alarmMgr != null && notifPendingRequest != null) {
            alarmMgr.cancel(notifPendingRequest);
        }
    }
}
