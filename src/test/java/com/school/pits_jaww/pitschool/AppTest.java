package com.school.pits_jaww.pitschool;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import schoolserver.SchoolServer;

/** Runs the app under Robolectric against the school server's stand-in (stubs/server). */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    static final String USER = "parent.demo", PASS = "pdemo94";
    static SchoolServer server;

    /** After Robolectric's set-up, so that the server's TLS comes from the Conscrypt that it installs. */
    @Before
    public void startServer() throws Exception {
        server = SchoolServer.start();
        // each test starts with no screen open (Robolectric keeps the app's static fields between tests)
        Alarm.active = false;
        com.school.pits_jaww.pitschool.GroupAlarm.AlarmDialog.active = false;
        PitsTrackMain.active = false;
        // the phone's media player: every sound the app plays lasts 300 ms
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
    }

    /** How many requests the server has had for that file ("mobileapp.php:page" for a page). */
    static int count(String file) {
        synchronized (server.requests) {
            return (int) server.requests.stream().filter(r -> file.equals(r.get("_file"))).count();
        }
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Lets the main looper, AsyncTasks, Volley and Picasso run until the condition holds (10 s at most). */
    static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (done.getAsBoolean()) return;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out");
    }

    /** What a logged-in parent has in the preferences, as MainActivity saves it. */
    static void loggedIn(String user, String pass) {
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putString("userName", user).putString("password", pass)
                .putString("url", "https://school-tracker.example/school/mobile").putBoolean("hasLogin", true).putString("E", "1").commit();
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(type, intent);
        return c.setup().get();
    }

    static String toast() {
        View v = ShadowToast.getLatestToast() == null ? null : ShadowToast.getLatestToast().getView();
        if (v != null) return ((TextView) v.findViewById(R.id.toast_msg)).getText().toString();
        return ShadowToast.getTextOfLatestToast();
    }

    /** A tap; a dialog's buttons answer through the main looper. */
    static void click(View v) {
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The day that many days from today, as the date fields show it (dd-MM-yyyy). */
    static String day(int fromToday) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, fromToday);
        return new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(c.getTime());
    }

    /** Taps the date field and chooses, in its picker, the day that many days from today. */
    static void pickDay(View dateField, int fromToday) {
        dateField.performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, fromToday);
        picker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        click(picker.getButton(DatePickerDialog.BUTTON_POSITIVE));
    }

    /** Runs the steps while the server refuses the parent's saved password, as after a change on the school's site. */
    static void whileRefused(String user, String pass, Runnable steps) {
        server.changePassword(user, "changed");
        try {
            steps.run();
        } finally {
            server.changePassword(user, pass);
        }
    }

    /** Runs the steps with the phone set to that time zone. */
    static void inZone(TimeZone zone, Runnable steps) {
        TimeZone before = TimeZone.getDefault();
        TimeZone.setDefault(zone);
        try {
            steps.run();
        } finally {
            TimeZone.setDefault(before);
        }
    }

    static Intent next() {
        return shadowOf(app()).getNextStartedActivity();
    }
}
