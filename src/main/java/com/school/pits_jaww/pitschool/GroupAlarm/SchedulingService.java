package com.school.pits_jaww.pitschool.GroupAlarm;

import android.app.IntentService;
import android.app.NotificationManager;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Service started by {@link AlarmReceiver} when an alarm fires.
 */
public class SchedulingService extends IntentService implements Constants {

    /**
     * TAG for logging.
     */
    public static final String TAG = "Scheduling Demo";

    private NotificationManager mNotificationManager;
    NotificationCompat.Builder builder;

    /**
     * The system creates the service through this no-argument constructor. The name passed up
     * labels the single worker thread, which runs onHandleIntent for each queued intent one at a
     * time.
     */
    public SchedulingService() {
        // Name of the worker thread.
        super("SchedulingService");
    }

    /**
     * Handles the alarm intent and releases the wake lock.
     *
     * @param intent Intent.
     */
    @Override
    protected void onHandleIntent(@Nullable Intent intent) {

        Calendar cal = Calendar.getInstance(TimeZone.getDefault());
        cal.setTimeInMillis(System.currentTimeMillis());

        // Release the wake lock provided by the BroadcastReceiver.
        AlarmReceiver.completeWakefulIntent(intent);
    }


    private void sendNotification(String myHead, String myBody) {

    }

}
