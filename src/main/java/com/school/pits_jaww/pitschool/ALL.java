package com.school.pits_jaww.pitschool;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.school.pits_jaww.pitschool.GroupAlarm.AlarmReceiver;

import me.leolin.shortcutbadger.ShortcutBadger;

/**
 * App-wide helpers: everything of Utils, plus the group alarms and the unread count.
 */
public class ALL extends Utils {

    /**
     * Re-arms the group alarms from the stored group times and working days.
     */
    public static void updateAlarmStatus(Context context) {
        AlarmReceiver alarmReceiver = new AlarmReceiver();
        alarmReceiver.cancelAlarm(context);
        alarmReceiver.setAlarm(context, null);
    }

    /**
     * Clears the unread count, as Notifications does when it opens.
     */
    public static void set_number_notification(Context context) {
        SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
        edit.putString(Preferences.NUMBER_NOTIFICATION, "0");
        edit.apply();
        ShortcutBadger.applyCount(context, 0);
    }
}
