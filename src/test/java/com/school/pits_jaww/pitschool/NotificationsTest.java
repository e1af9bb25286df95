/*
 * Drives the notifications screen of PitsTrackMain. open() stores "4" under preference key "0",
 * logs in, and starts the activity with the "notification" extra. It then keeps the view of the
 * fragment in R.id.fragmaent, which every test reads. rows() flattens the list adapter into
 * "reason:iconResId" pairs, so one string comparison checks both texts and drawables. The tests
 * step through days with butt_previous, butt_next and the date picker, and call waitLoaded() after
 * each change before reading rows or the date.
 */
package com.school.pits_jaww.pitschool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;


/** The day's notifications. */
public class NotificationsTest extends AppTest {

    /**
     * Set by open() and replaced on every call, so after a second open() all helpers read the
     * newer activity's fragment.
     */
    private View view;

    private void open() {
        // Seeds key "0" with "4" so the first test can show that opening the screen sets it back
        // to "0". commit() writes synchronously, so the value is in place before the activity
        // starts.
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putString("0", "4").commit();
        loggedIn(USER, PASS);
        PitsTrackMain home = start(PitsTrackMain.class, new Intent().putExtra(PitsTrackMain.IntentExtra, "notification"));
        view = home.getSupportFragmentManager().findFragmentById(R.id.fragmaent).getView();
    }

    private ListView list() {
        return view.findViewById(R.id.list_view);
    }

    /** Each row's reason and the resource of its icon. */
    private String rows() {
        StringBuilder sb = new StringBuilder();
        // Rows are built through the adapter rather than taken from the ListView's children, so
        // every entry is counted, not only the rows laid out on screen.
        for (int i = 0; i < list().getAdapter().getCount(); i++) {
            View row = list().getAdapter().getView(i, null, list());
            // getCreatedFromResId gives the drawable resource id Robolectric recorded for the
            // background. An "Entered the bus" row therefore yields "Entered the bus:" followed by
            // the number of R.drawable.enter.
            sb.append(((TextView) row.findViewById(R.id.reason)).getText()).append(':')
                    .append(shadowOf(row.findViewById(R.id.listview_image).getBackground()).getCreatedFromResId()).append(' ');
        }
        // trim drops the space after the last pair; an empty adapter gives "".
        return sb.toString().trim();
    }

    /**
     * Waits until butt_next is enabled; the tests call this after open() and after each day change
     * before reading the list or the date.
     */
    private void waitLoaded() {
        await(() -> view.findViewById(R.id.butt_next).isEnabled());
    }

    @Test
    public void showsTheDaysNotificationsWithTheirIconsAndStepsByDay() {
        open();
        // Opening the screen changed key "0" from the seeded "4" to "0".
        assertEquals("0", PreferenceManager.getDefaultSharedPreferences(app()).getString("0", ""));
        waitLoaded();
        assertEquals("Entered the bus:" + R.drawable.enter + " Left the bus:" + R.drawable.exit + " Message:" + R.drawable.message, rows());

        // Yesterday has other reasons and icons than today, so a changed rows() string proves the
        // list really switched days.
        view.findViewById(R.id.butt_previous).performClick();
        waitLoaded();
        assertEquals(day(-1), ((TextView) view.findViewById(R.id.txt_date)).getText().toString());
        assertEquals("Departure:" + R.drawable.leave + " Arrival:" + R.drawable.arrive + " Removed:" + R.drawable.remove, rows());

        view.findViewById(R.id.butt_next).performClick();
        waitLoaded();
        // A second next while on today keeps the date at day(0) and leaves butt_next disabled, so
        // the list can't step past today.
        view.findViewById(R.id.butt_next).performClick();
        assertEquals(day(0), ((TextView) view.findViewById(R.id.txt_date)).getText().toString());
        assertFalse(view.findViewById(R.id.butt_next).isEnabled());
    }

    @Test
    public void aDayWithoutAnyShowsTheEmptyViewAndThePickerChoosesTheDay() {
        open();
        waitLoaded();
        pickDay(view.findViewById(R.id.txt_date), -5);
        waitLoaded();
        assertEquals(day(-5), ((TextView) view.findViewById(R.id.txt_date)).getText().toString());
        assertEquals(View.VISIBLE, view.findViewById(R.id.no_notification).getVisibility());
        // R.id.list is a different view from R.id.list_view read by list(); it is hidden while
        // no_notification shows.
        assertEquals(View.GONE, view.findViewById(R.id.list).getVisibility());
    }

    @Test
    public void aFailedLoadShowsTheDayAsStored() {
        open();
        waitLoaded();
        view.findViewById(R.id.butt_previous).performClick();
        waitLoaded();
        // Inside whileRefused the reload of today fails, yet the list still shows the three rows
        // loaded successfully earlier in this test.
        whileRefused(USER, PASS, () -> {
            view.findViewById(R.id.butt_next).performClick();
            waitLoaded();
            assertEquals(View.VISIBLE, view.findViewById(R.id.list).getVisibility());
            assertEquals("Entered the bus:" + R.drawable.enter + " Left the bus:" + R.drawable.exit + " Message:" + R.drawable.message, rows());
        });
    }

    @Test
    public void eachDayIsKeptForOfflineAndABroadcastReloads() {
        open();
        waitLoaded();
        // The count is taken before broadcasting, so the await passes only on a new request caused
        // by the broadcast on the package-name action.
        int before = server.requests.size();
        LocalBroadcastManager.getInstance(app()).sendBroadcast(new Intent(app().getPackageName()));
        await(() -> server.requests.size() > before);

        // With no active network, the second open() shows today's rows without waiting. Yesterday,
        // never loaded in this test, shows the empty view.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        open();
        assertEquals("Entered the bus:" + R.drawable.enter + " Left the bus:" + R.drawable.exit + " Message:" + R.drawable.message, rows());
        view.findViewById(R.id.butt_previous).performClick();
        assertEquals(View.VISIBLE, view.findViewById(R.id.no_notification).getVisibility());
    }
}
