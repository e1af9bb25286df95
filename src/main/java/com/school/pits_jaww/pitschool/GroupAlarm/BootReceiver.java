package com.school.pits_jaww.pitschool.GroupAlarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Alarms do not survive a reboot: sets them again after boot. AlarmReceiver enables this
 * receiver once it has set an alarm.
 */
public class BootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction()))
            new AlarmReceiver().setAlarm(context, null);
    }
}
