/*
 * Schedules exact wake-up alarms at each group's morning and evening time plus ten minutes, and
 * reacts when they fire. setAlarm reads the working-day flags and the group times from the Groups
 * table, registers one broadcast per upcoming time under request codes 0, 1, 2 and so on, and
 * stores the count as alarm_id. If a day yields nothing, it moves on day by day, up to a week
 * ahead. When an alarm arrives, onReceive starts SchedulingService if the alarm is on time,
 * cancels every code up to alarm_id, plans again from now, and then checks the fired group's
 * status with the server.
 */
package com.school.pits_jaww.pitschool.GroupAlarm;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

import com.school.pits_jaww.pitschool.API.GETGroupStatus;
import com.school.pits_jaww.pitschool.API.UniversalCallBack;
import com.school.pits_jaww.pitschool.Database.Insert_groups;
import com.school.pits_jaww.pitschool.Models.GroupTimeValue;
import com.school.pits_jaww.pitschool.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import static android.content.ContentValues.TAG;

public class AlarmReceiver extends WakefulBroadcastReceiver implements Constants {

    /**
     * Assigned in setAlarm and cancelAlarm and overwritten on each use; no call relies on a value
     * left by an earlier one.
     */
    private PendingIntent pendingIntent;
    private AlarmManager alarmMgr;
    private NotificationManager mNotificationManager;
    /**
     * Text form of the most recently scheduled alarm time, written by setAlarm.
     */
    public String noti = "";

    // Here we receive alarm events:
    @Override
    public void onReceive(Context context, Intent intent) {
        // All three extras are put on by setAlarm: the group name, the group id, and the scheduled
        // fire time in milliseconds.
        final String _name = intent.getStringExtra(EXTRA_STATUS);
        final String group_id = intent.getStringExtra(EXTRA_GROUP_ID);
        // -1 means the intent carried no time, and the check below treats that as on time.
        long time = intent.getLongExtra(EXTRA_TIME, -1);
        // Example: an alarm scheduled for 07:40:00 and delivered at 07:44 is 4 minutes off, so it
        // starts the service. Delivered at 07:47, it is 7 minutes off and does not, but the
        // rescheduling below runs either way.
        Log.d(TAG, "getCalendarTimestamp  Status : " + _name);

        // Only start the service when the alarm fires close to its scheduled time
        if (time == -1 || Math.abs(System.currentTimeMillis() - time) <= FIVE_MINUTES) {
            // Start the service, keeping the device awake while it is launching.
            Intent startIntent = new Intent(context, SchedulingService.class);
            startIntent.putExtra(EXTRA_STATUS, _name);
            startIntent.putExtra(EXTRA_GROUP_ID, group_id);
            startWakefulService(context, startIntent);
        }

        // Cancelling first drops leftover codes from the previous plan. For example, if the old
        // plan used codes 0 to 3 and the new one only 0 and 1, codes 2 and 3 would otherwise still
        // fire.
        cancelAlarm(context);
        // null makes setAlarm plan from the current time.
        setAlarm(context, null);
        // The status check runs only after the next alarms are registered.
        set_status(context, _name, group_id);


    }

    /**
     * Alarms delivered without a name extra skip the status request.
     */
    private void set_status(Context context, String _name, String group_id) {
        Log.d(TAG, "set_status: show notifivation start group work time" + _name);
        if (_name != null) {
            getGroupStatus(context, group_id, _name);
        }

    }

    /**
     * If no AlarmDialog is showing, the message opens one under the extra msg. Otherwise it goes
     * out as a local broadcast whose action is the package name, under the extra message.
     */
    private void sendNotification(Context context, String message) {

        Intent alarmIntent = new Intent(context, AlarmDialog.class);
        alarmIntent.putExtra("msg", String.valueOf(message));
        // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a receiver's context, which
        // is not an activity.
        alarmIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        if (!AlarmDialog.active) {
            context.startActivity(alarmIntent);
        } else {
            Intent _intent = new Intent(context.getPackageName());
            _intent.putExtra("message", message);
            LocalBroadcastManager.getInstance(context).sendBroadcast(_intent);
        }
    }

    /*****Set Schedule for sending day status time every day*****/
    public void setAlarm(Context context, Calendar calendar) {
        // Any exception ends planning silently, keeping the alarms registered before it and
        // leaving alarm_id unchanged.
        try {

            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            String WorkingDaysStatus = sharedPreferences.getString("working_days", "0");

            // working_days holds seven comma-separated flags, Sunday first as Calendar.DAY_OF_WEEK
            // counts, for example 0,1,1,1,1,1,0 (13 characters). A missing, all-zero or wrongly
            // sized value returns before anything is scheduled or stored.
            if (WorkingDaysStatus == null || WorkingDaysStatus.equals("0,0,0,0,0,0,0") || WorkingDaysStatus.length() != 13) {
                return;
            }


            alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            Intent mIntent = new Intent(context, AlarmReceiver.class);

            // newcal is the fixed "now" that every candidate time is compared with; calSet is the
            // day being planned.
            Calendar newcal = Calendar.getInstance();
            newcal.setTimeInMillis(System.currentTimeMillis());

            Calendar calSet = Calendar.getInstance();
            calSet.setTimeInMillis(System.currentTimeMillis());

            // Recursive calls pass the next day here. The hour and minute are overwritten for each
            // group below.
            if (calendar != null) calSet = calendar;

            // null on a day off; otherwise the groups that have at least one time set.
            ArrayList<GroupTimeValue> Times_Array = set_day_alrm(calSet, context);

            boolean iscontinue = true;
            String name = null, ID = null;
            int i = 0;

            if (Times_Array != null && Times_Array.size() > 0) {

                for (int j = 0; j < Times_Array.size(); j++) {

                    // A stored time of "0" means no morning time for this group.
                    if (!Times_Array.get(j).getGroupstime().equals("0")) {

                        // Keeps calSet's date and sets the time plus ten minutes, so 07:30 becomes
                        // 07:40.
                        calSet = getCalendarTimestamp(calSet.getTimeInMillis(), Times_Array.get(j).getGroupstime(), context);

                        // Only times after now are scheduled. A passed morning time clears
                        // iscontinue, so the evening block decides on its own.
                        if (calSet.after(newcal)) {

                            name = Times_Array.get(j).getGroup_name();
                            ID = Times_Array.get(j).getGroup_id();
                            iscontinue = true;
                        } else {
                            name = null;
                            ID = null;
                            iscontinue = false;
                        }
                        if (iscontinue) {

                            mIntent.putExtra(EXTRA_STATUS, name);
                            mIntent.putExtra(EXTRA_GROUP_ID, ID);
                            mIntent.putExtra(EXTRA_TIME, calSet.getTimeInMillis());

                            noti = calSet.getTime().toString();
                            // Each alarm gets its own request code i, so the alarms exist side by
                            // side as separate PendingIntents. FLAG_CANCEL_CURRENT replaces any
                            // older one with the same code, together with its extras.
                            pendingIntent = PendingIntent.getBroadcast(context, i, mIntent, PendingIntent.FLAG_CANCEL_CURRENT);
                            i++;

                            // API 23 and up needs setExactAndAllowWhileIdle to fire during Doze.
                            // 19 to 22 need setExact because set became inexact from 19. On older
                            // versions set is already exact.
                            if (Build.VERSION.SDK_INT > 22) {
                                alarmMgr.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, calSet.getTimeInMillis(), pendingIntent);
                            } else if (Build.VERSION.SDK_INT > 18) {
                                alarmMgr.setExact(AlarmManager.RTC_WAKEUP, calSet.getTimeInMillis(), pendingIntent);
                            } else
                                alarmMgr.set(AlarmManager.RTC_WAKEUP, calSet.getTimeInMillis(), pendingIntent);


                            Log.d(TAG, "getCalendarTimestamp: " + calSet.getTimeInMillis() / 1000);

                            // enable the boot receiver while an alarm is pending
                            ComponentName receiver = new ComponentName(context, BootReceiver.class);
                            PackageManager pm = context.getPackageManager();

                            // DONT_KILL_APP keeps the running process alive while the component
                            // state changes.
                            pm.setComponentEnabledSetting(
                                    receiver,
                                    PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                                    PackageManager.DONT_KILL_APP);


                        }
                    } else {
                        name = null;
                        ID = null;
                        iscontinue = false;
                    }
                    if (!Times_Array.get(j).getGroupetime().equals("0")) {

                        // The evening time is built on the same date as the morning one.
                        calSet = getCalendarTimestamp(calSet.getTimeInMillis(), Times_Array.get(j).getGroupetime(), context);

                        if (calSet.after(newcal)) {

                            name = Times_Array.get(j).getGroup_name();
                            ID = Times_Array.get(j).getGroup_id();
                            iscontinue = true;

                        }
                        if (iscontinue) {

                            mIntent.putExtra(EXTRA_STATUS, name);
                            mIntent.putExtra(EXTRA_GROUP_ID, ID);
                            mIntent.putExtra(EXTRA_TIME, calSet.getTimeInMillis());

                            noti = calSet.getTime().toString();
                            // This shares the counter with the morning block, so codes stay
                            // consecutive across all groups. For example, two groups with both
                            // times upcoming use codes 0 to 3 and store alarm_id 4.
                            pendingIntent = PendingIntent.getBroadcast(context, i, mIntent, PendingIntent.FLAG_CANCEL_CURRENT);
                            i++;

                            if (Build.VERSION.SDK_INT > 22) {
                                alarmMgr.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, calSet.getTimeInMillis(), pendingIntent);
                            } else if (Build.VERSION.SDK_INT > 18) {
                                alarmMgr.setExact(AlarmManager.RTC_WAKEUP, calSet.getTimeInMillis(), pendingIntent);
                            } else
                                alarmMgr.set(AlarmManager.RTC_WAKEUP, calSet.getTimeInMillis(), pendingIntent);

                            Log.d(TAG, "getCalendarTimestamp: " + calSet.getTimeInMillis() / 1000);


                            ComponentName receiver = new ComponentName(context, BootReceiver.class);
                            PackageManager pm = context.getPackageManager();

                            pm.setComponentEnabledSetting(
                                    receiver,
                                    PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                                    PackageManager.DONT_KILL_APP);

                        }
                    }

                }
            } else {
                Log.d(TAG, "setAlarm: no time");
                i = 0;
                // a day off has no group time: go on to the next day
                iscontinue = Times_Array != null;
            }


            // no upcoming alarm on this day, try the next day, up to a week ahead: groups whose
            // times are all unset give no alarm on any day
            if (!iscontinue && i == 0 && calSet.getTimeInMillis() < newcal.getTimeInMillis() + 7 * 24 * 60 * ONE_MINUTE) {
                // The bound is 7 × 24 × 60 minutes, or 604,800,000 ms, past now. Example with
                // 0,1,1,1,1,1,0 on Friday after the last time: Friday schedules nothing, Saturday
                // and Sunday return null, and Monday's call schedules the alarms.
                calSet.add(Calendar.DATE, 1);
                setAlarm(context, calSet);
                return; // the next day's call keeps its own count
            }

            SharedPreferences.Editor editor = sharedPreferences.edit();
            // The number of request codes used, 0 when none, so that cancelAlarm can reach each of
            // them next time.
            editor.putInt("alarm_id", i);
            editor.apply();


        } catch (Exception ignored) {
        }

    }

    /**
     * Takes an "HH:mm" string. If it is malformed, fields set before the failure stay and the rest
     * keep the input time; for example, "abc" returns timeMillis unchanged.
     */
    @NonNull
    private Calendar getCalendarTimestamp(long timeMillis, String time, Context context) {

        Date timestamp = new Date(timeMillis);
        Calendar cal = Calendar.getInstance();
        cal.setTime(timestamp);
        try {
            String[] split = time.split(":");
            cal.set(Calendar.HOUR_OF_DAY, Integer.valueOf(split[0]));
            cal.set(Calendar.MINUTE, Integer.valueOf(split[1]));
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);
            cal.add(Calendar.MINUTE, 10);
        } catch (Exception unused) {
        }
        return cal;
    }

    /*****Returns the group times if the given day is a working day*****/
    public ArrayList<GroupTimeValue> set_day_alrm(Calendar calSet, Context context) {

        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so day - 1 indexes the flags
        // directly; Monday reads Days[1]. This depends on the seven flags that setAlarm checked
        // before calling.
        ArrayList<GroupTimeValue> Times = Work_time(context);
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        String WorkingDaysStatus = sharedPreferences.getString("working_days", "");


        int day = calSet.get(Calendar.DAY_OF_WEEK);
        String[] Days = WorkingDaysStatus.split(",");
        if (Days[day - 1].equals("1"))
            return Times;
        else
            return null;

    }


    public void start_end_service_between_time(ArrayList<GroupTimeValue> Times, Context context) {

        Calendar calendar = Calendar.getInstance();
        Calendar cal_time;


        for (int j = 0; j < Times.size(); j++) {

            if (!Times.get(j).getGroupstime().equals("0") || !Times.get(j).getGroupetime().equals("0")) {
                cal_time = getCalendarTimestamp(calendar.getTimeInMillis(), Times.get(j).getGroupstime(), context);

                cal_time = getCalendarTimestamp(calendar.getTimeInMillis(), Times.get(j).getGroupetime(), context);
            }

        }
    }

    public ArrayList<GroupTimeValue> Work_time(Context context) {
        // Each call builds a new Insert_groups, which replaces that class's shared database
        // helper.
        Insert_groups instance_db = new Insert_groups(context);
        ArrayList<GroupTimeValue> Times_Array = instance_db.GroupsTime();

        return Times_Array;

    }

    /***** Cancel expired alarm*****/
    public void cancelAlarm(Context context) {
        // Cancels request codes 0 through alarm_id inclusive, so alarm_id 4 cancels codes 0 to 4.
        // A fresh intent without extras still matches, because PendingIntent matching ignores
        // extras.
        Log.d(TAG, "cancelAlarm: ");

        if (alarmMgr == null)
            alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        int ID = sharedPreferences.getInt("alarm_id", 0);
        Log.d(TAG, "cancelAlarm: " + ID);


        if (alarmMgr != null) {

            for (int i = 0; i <= ID; i++) {

                Intent mIntent = new Intent(context, AlarmReceiver.class);
                pendingIntent = PendingIntent.getBroadcast(context, i, mIntent, PendingIntent.FLAG_CANCEL_CURRENT);
                alarmMgr.cancel(pendingIntent); // cancel pending alrm instance

            }
        }
    }

    private void getGroupStatus(final Context context, String group_id, final String _name) {
        // Passes the stored userName and password, or "0" when unset, together with the group id.
        // Only a response of exactly "0" or an error text shows a message; failure and finish only
        // log.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        String username = sharedPreferences.getString("userName", "0");
        String password = sharedPreferences.getString("password", "0");


        new GETGroupStatus().getGroupStatus(context, username, password, group_id, new UniversalCallBack() {
            @Override
            public void onResponse(Object object) {
                if (object != null) {
                    String result = object.toString();
                    if (result.equals("0")) {
                        String message = context.getString(R.string.group_not_work);
                        sendNotification(context, message);
                    }
                }
            }

            @Override
            public void onFailure(Object object) {
                Log.d(TAG, "onFailure: ");
            }

            @Override
            public void onFinish() {
                Log.d(TAG, "onFinish: ");
            }

            @Override
            public void OnError(String object) {
                String message = object;
                sendNotification(context, message);
            }
        });
    }

}
