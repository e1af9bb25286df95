/*
 * Opens Attendance for student 1001 and checks the day it shows. The screen shows address and time
 * fields per stop, steps one day back or forward, and lets a day be chosen in the date picker.
 * Offline, it shows the stored day or blank fields. On today the next button is disabled, so no
 * future day can be asked for.
 */
package com.school.pits_jaww.pitschool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.TextView;

import org.junit.Test;

import java.util.TimeZone;

/** A child's attendance by day. */
public class AttendanceTest extends AppTest {

    private Attendance screen;

    private String field(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private Attendance open() {
        loggedIn(USER, PASS);
        screen = start(Attendance.class, new Intent().putExtra("id", "1001").putExtra("name", "Omar Haddad"));
        return screen;
    }

    @Test
    public void showsTheDayAndStepsBackAndForthButNotPastToday() {
        open();
        // The fields fill only after the server answers, so each wait is on a known address value.
        await(() -> field(R.id.address1).equals("Home, Street 12"));
        assertEquals("07:40", field(R.id.time2));
        assertEquals("Omar Haddad", field(R.id.text_student_name));

        screen.findViewById(R.id.butt_previous).performClick();
        // The previous day has a different fourth address, so seeing it shows that day's load has
        // finished.
        await(() -> field(R.id.address4).equals("Grandma's house"));
        assertEquals(day(-1), field(R.id.txt_date));
        assertEquals("14:10", field(R.id.time4));

        screen.findViewById(R.id.butt_next).performClick();
        await(() -> field(R.id.address4).equals("Home, Street 12"));
        screen.findViewById(R.id.butt_next).performClick();
        assertEquals(day(0), field(R.id.txt_date));
        // The second next returns to today, where next is disabled.
        assertFalse(screen.findViewById(R.id.butt_next).isEnabled());
    }

    @Test
    public void datePickerChoosesTheDay() {
        open();
        await(() -> screen.findViewById(R.id.butt_next).isEnabled());
        pickDay(screen.findViewById(R.id.txt_date), -1);
        assertEquals(day(-1), field(R.id.txt_date));
        await(() -> field(R.id.address4).equals("Grandma's house"));
    }

    @Test
    public void openingAsksForTheSameDayAsChoosingItOutsideUtc() {
        // At GMT+03:00, local midnight falls in the previous UTC day, so a timestamp built in the
        // wrong zone would differ from the one sent on opening.
        inZone(TimeZone.getTimeZone("GMT+03:00"), () -> {
            open();
            await(() -> screen.findViewById(R.id.butt_next).isEnabled());
            String opened = server.last("mobileapp.php:attendance").get("timestamp");
            int asked = count("mobileapp.php:attendance");
            pickDay(screen.findViewById(R.id.txt_date), 0);
            await(() -> count("mobileapp.php:attendance") > asked);
            // Choosing today in the picker must send exactly the timestamp the screen sent on
            // opening.
            assertEquals(opened, server.last("mobileapp.php:attendance").get("timestamp"));
        });
    }

    @Test
    public void offlineShowsTheStoredDayOrBlankFields() {
        open();
        await(() -> field(R.id.address1).equals("Home, Street 12"));
        // With no active network the second open reads stored data: today's was stored by the
        // first open, yesterday's never was.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        open();
        assertEquals("Home, Street 12", field(R.id.address1));
        screen.findViewById(R.id.butt_previous).performClick();
        // A day never loaded shows blank fields rather than keeping the previous day's values.
        assertEquals("", field(R.id.address1));
        assertEquals("", field(R.id.time4));
    }
}
