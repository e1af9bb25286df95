/*
 * Tests the profile screen (menu item 4) and the feedback screen (item 5), opened through
 * HomeTest's helpers. The profile test reads the fields filled from the server and checks that the
 * address is also stored under Preferences.ADDREES. It then reopens the screen with no network to
 * show the kept copy. The feedback tests check what reaches the server and the toast for each
 * outcome (str21, str5, str8). They also check that an empty comment is stopped before any
 * request.
 */
package com.school.pits_jaww.pitschool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import org.junit.Test;

/** Profile and feedback. */
public class ProfileFeedbackTest extends AppTest {

    /**
     * Kept from open() so tests can look up toast strings and reopen a screen in the same
     * activity.
     */
    private PitsTrackMain home;

    private View open(int item) {
        home = HomeTest.home();
        return HomeTest.open(home, item).getView();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void profileComesFromTheServerAndIsKeptForOffline() {
        View profile = open(4);
        // Waits on the full name because the fields fill in after the server answers; the other
        // fields are read afterwards without waiting.
        await(() -> text(profile, R.id.full_name).equals("Khaled Haddad"));
        assertEquals("0791234567", text(profile, R.id.mobile));
        assertEquals("065551234", text(profile, R.id.phone));
        assertEquals("khaled@mail.example", text(profile, R.id.email));
        assertEquals("Amman, Street 12", text(profile, R.id.address));
        assertEquals("Amman, Street 12", PreferenceManager.getDefaultSharedPreferences(app()).getString(Preferences.ADDREES, ""));

        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // Same activity reopened with no active network, so the email shown must come from what
        // the first load kept.
        View offline = HomeTest.open(home, 4).getView();
        assertEquals("khaled@mail.example", text(offline, R.id.email));
    }

    @Test
    public void aRefusedProfileShowsStr5() {
        whileRefused(USER, PASS, () -> {
            open(4);
            await(() -> home.getString(R.string.str5).equals(toast()));
        });
    }

    @Test
    public void feedbackIsSentAndKept() {
        View feedback = open(5);
        ((RatingBar) feedback.findViewById(R.id.rating)).setRating(4);
        ((EditText) feedback.findViewById(R.id.comment)).setText("The bus is always on time");
        feedback.findViewById(R.id.btn_send).performClick();
        await(() -> home.getString(R.string.str21).equals(toast()));
        // Checks both the rate sent in the last feedback request and the rows the server stored; a
        // rating of 4 arrives as the string "4".
        assertEquals("4", server.last("mobileapp.php:feedback").get("rate"));
        assertEquals("[{\"user\":\"parent.demo\",\"rate\":\"4\",\"comment\":\"The bus is always on time\"}]", server.dump("feedback"));
        // A successful send clears the comment field.
        assertEquals("", text(feedback, R.id.comment));
    }

    @Test
    public void anEmptyCommentIsMarkedAndOfflineOrRefusedAreReported() {
        View feedback = open(5);
        int sent = count("mobileapp.php:feedback");
        feedback.findViewById(R.id.btn_send).performClick();
        // An empty comment puts an error on the field and sends nothing, which the unchanged
        // request count proves.
        assertNotNull(((EditText) feedback.findViewById(R.id.comment)).getError());
        assertEquals(sent, count("mobileapp.php:feedback"));

        ((EditText) feedback.findViewById(R.id.comment)).setText("Thanks");
        whileRefused(USER, PASS, () -> {
            feedback.findViewById(R.id.btn_send).performClick();
            await(() -> home.getString(R.string.str5).equals(toast()));
        });
        // With no network the click reports str8 at once, so no await is needed, unlike the
        // refused case above.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        feedback.findViewById(R.id.btn_send).performClick();
        assertEquals(home.getString(R.string.str8), toast());
    }
}
