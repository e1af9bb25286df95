/*
 * Checks the group alarm chain. Saving group times through Insert_groups arms AlarmManager alarms.
 * A fired alarm's broadcast reaches AlarmReceiver, which starts SchedulingService, arms the next
 * alarm and asks the server for the group's status; an idle group then opens AlarmDialog.
 * ShadowAlarmManager exposes what is scheduled, and broadcasts are delivered only when the main
 * looper is idled. A last test runs BroadcastService's countdown and reads the preferences it
 * writes.
 */
package com.school.pits_jaww.pitschool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.school.pits_jaww.pitschool.Database.Insert_groups;
import com.school.pits_jaww.pitschool.GroupAlarm.AlarmDialog;
import com.school.pits_jaww.pitschool.GroupAlarm.AlarmReceiver;
import com.school.pits_jaww.pitschool.GroupAlarm.Constants;
import com.school.pits_jaww.pitschool.GroupAlarm.SchedulingService;
import com.school.pits_jaww.pitschool.Models.GroupTimeValue;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.SimpleTimeZone;

/** Group alarms, the countdown. */
public class AlarmTest extends AppTest {

    /**
     * Shadow of the application's AlarmManager; its scheduled list shows only alarms still set,
     * which is how the tests see cancellation.
     */
    private static ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
    }

    /** Saves group times as PitsTrackMain does after fetching them; this arms the alarms. */
    private static void groups(String workingDays, GroupTimeValue... groups) {
        loggedIn(USER, PASS);
        // working_days holds seven comma-separated 0/1 flags. The tests index them by
        // Calendar.DAY_OF_WEEK minus one, so the first flag is Sunday.
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putString("working_days", workingDays).commit();
        // Arrays.asList is copied into an ArrayList because insert takes that type.
        new Insert_groups(app()).insert(new ArrayList<>(Arrays.asList(groups)));
    }

    /**
     * A local time on a day offset from today, with seconds and milliseconds zeroed so it can
     * equal an alarm's trigger time exactly.
     */
    private static Calendar at(int daysFromToday, int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, daysFromToday);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    @Test
    public void alarmsAreSetTenMinutesAfterTheGroupTimesOfTheNextWorkingDayWithOne() {
        // only tomorrow's weekday works: every group time of today is skipped
        String[] days = {"0", "0", "0", "0", "0", "0", "0"};
        // DAY_OF_WEEK runs from 1 (Sunday) to 7, so subtracting one gives the flag index; only
        // tomorrow's flag is set.
        days[at(1, 0, 0).get(Calendar.DAY_OF_WEEK) - 1] = "1";
        // A time of "0" counts as no time. Bus 1 gives two alarms and Bus 2 gives one, which is
        // why three alarms are expected below.
        groups(String.join(",", days), new GroupTimeValue("Bus 1", "07:00", "13:30", "11"), new GroupTimeValue("Bus 2", "0", "14:00", "13"));
        ShadowAlarmManager.ScheduledAlarm next = alarms().peekNextScheduledAlarm();
        // The earliest alarm is tomorrow at 07:10, ten minutes after Bus 1's first time.
        assertEquals(at(1, 7, 10).getTimeInMillis(), next.getTriggerAtMs());
        assertEquals(3, alarms().getScheduledAlarms().size());
        // The saved alarm_id must equal 3, the number of alarms armed.
        assertEquals(3, PreferenceManager.getDefaultSharedPreferences(app()).getInt("alarm_id", -1));
        // re-arming cancels the alarms set before
        groups(String.join(",", days), new GroupTimeValue("Bus 3", "0", "14:00", "13"));
        // Arming with one group must leave exactly one alarm, so the three set before were
        // cancelled.
        assertEquals(1, alarms().getScheduledAlarms().size());
        assertEquals(at(1, 14, 10).getTimeInMillis(), alarms().peekNextScheduledAlarm().getTriggerAtMs());
    }

    @Test
    public void aDayKeepsItsAlarmWhenItsLastGroupsTimesArePast() {
        // local noon now: 00:00 and 00:05 are past, 23:00 is still to come
        inZone(new SimpleTimeZone((int) (12 * 3600000L - System.currentTimeMillis() % 86400000L), "noon"), () -> {
            // Only Bus 1's 23:00 is still ahead today, so today keeps one alarm, at 23:10, instead
            // of moving to tomorrow.
            groups("1,1,1,1,1,1,1", new GroupTimeValue("Bus 1", "23:00", "0", "11"), new GroupTimeValue("Bus 2", "00:00", "00:05", "12"));
            assertEquals(at(0, 23, 10).getTimeInMillis(), alarms().peekNextScheduledAlarm().getTriggerAtMs());
            assertEquals(1, alarms().getScheduledAlarms().size());
        });
    }

    @Test
    public void noWorkingDayNoAlarm() {
        groups("0,0,0,0,0,0,0", new GroupTimeValue("Bus 1", "07:00", "13:30", "11"));
        // All flags are zero, so no day qualifies and nothing is scheduled.
        assertNull(alarms().peekNextScheduledAlarm());
    }

    /**
     * Builds the broadcast an alarm delivers: group name, group id and the current time as the
     * firing moment.
     */
    private static Intent fired(String group, String name) {
        return new Intent(app(), AlarmReceiver.class).putExtra(Constants.EXTRA_STATUS, name)
                .putExtra(Constants.EXTRA_GROUP_ID, group).putExtra(Constants.EXTRA_TIME, System.currentTimeMillis());
    }

    /** As AlarmManager fires it: the alarm's broadcast. */
    private static void fire(Intent alarm) {
        app().sendBroadcast(alarm);
        // sendBroadcast only queues the delivery; idling the main looper runs AlarmReceiver.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void aFiredAlarmStartsTheServiceSetsTheNextAndAnIdleGroupOpensTheDialog() {
        groups("1,1,1,1,1,1,1", new GroupTimeValue("Bus 2", "07:15", "0", "12"));
        fire(fired("12", "Bus 2"));
        assertEquals(SchedulingService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
        // A new alarm later than now must already be set, so the chain continues after each
        // firing.
        assertTrue(alarms().peekNextScheduledAlarm().getTriggerAtMs() > System.currentTimeMillis());
        Intent[] dialog = new Intent[1];
        // The dialog starts only after the status reply arrives, so the wait polls next until an
        // activity start appears. The one-element array carries that intent out of the lambda.
        await(() -> (dialog[0] = next()) != null);
        assertEquals(AlarmDialog.class.getName(), dialog[0].getComponent().getClassName());
        // Group 12 was asked for its status; its answer must mean not working, since that is what
        // opens the dialog.
        assertEquals("12", server.last("mobileapp.php:group_status").get("group_id"));
        AlarmDialog shown = start(AlarmDialog.class, dialog[0]);
        TextView text = shown.findViewById(R.id.msg);
        assertEquals(app().getString(R.string.group_not_work), text.getText().toString());

        // a second while it is open replaces its text
        fire(fired("12", "Bus 2"));
        // Waits for the second status reply and checks that no new activity started: while the
        // dialog is active, its text is replaced instead.
        await(() -> count("mobileapp.php:group_status") >= 2 && next() == null);
        assertTrue(AlarmDialog.active);
        assertEquals(app().getString(R.string.group_not_work), text.getText().toString());
    }

    @Test
    public void aWorkingGroupOpensNothing() {
        groups("1,1,1,1,1,1,1", new GroupTimeValue("Bus 1", "07:00", "13:30", "11"));
        // Counted before firing, so the wait ends on this alarm's own status request.
        int asked = count("mobileapp.php:group_status");
        fire(fired("11", "Bus 1"));
        await(() -> count("mobileapp.php:group_status") > asked);
        // Gives 300 ms more for any dialog start after the reply, then expects none for the
        // working group 11.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertNull(next());
    }

    @Test
    public void afterBootTheAlarmsAreSetAgain() {
        groups("1,1,1,1,1,1,1", new GroupTimeValue("Bus 1", "07:00", "13:30", "11"));
        AlarmManager manager = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
        // Cancels every alarm through the real manager, matching a reboot, which clears all
        // alarms.
        for (ShadowAlarmManager.ScheduledAlarm a : alarms().getScheduledAlarms()) manager.cancel(a.operation);
        assertNull(alarms().peekNextScheduledAlarm());
        // BOOT_COMPLETED must re-arm the alarms from the saved groups.
        app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(alarms().peekNextScheduledAlarm() != null);
    }

    @Test
    public void countdownTicksEachSecondForTwoMinutes() {
        // Only create runs, with no start command, and the countdown must already tick.
        Robolectric.buildService(BroadcastService.class).create();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app());
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // After one second of looper time the count is 119, that is 120 seconds minus one tick.
        assertEquals("119", prefs.getString(Preferences.COUNT, ""));
        Intent tick = shadowOf(app()).getBroadcastIntents().get(shadowOf(app()).getBroadcastIntents().size() - 1);
        assertEquals(BroadcastService.COUNTDOWN_BR, tick.getAction());
        // The latest broadcast carries the remaining time in milliseconds: 119000, within 100 ms.
        assertEquals(119000, tick.getLongExtra("countdown", 0), 100);
        assertEquals("", prefs.getString(Preferences.TRY_NUM, ""));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(120));
        // TRY_NUM stays unset during the countdown and becomes "0" only after 120 more seconds run
        // it to the end.
        assertEquals("0", prefs.getString(Preferences.TRY_NUM, ""));
    }
}
