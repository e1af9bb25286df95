/*
 * Follows the app's entry path. Splash waits about two seconds, then starts MainActivity and hands
 * on any IntentExtra it was given. MainActivity either logs in through the test server or, when a
 * login is already stored, forwards straight to PitsTrackMain. Each test advances the looper clock
 * or awaits server work before reading the next started intent with next(). Login checks cover the
 * preferences written on success, the toast for a wrong password, and the input and network checks
 * that refuse before any request is sent.
 */
package com.school.pits_jaww.pitschool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Open the app, log in. */
public class StartAndLoginTest extends AppTest {

    @Test
    public void splashHandsOverToLoginAfterTwoSeconds() {
        // The clock moves in two steps: nothing has started at 1900 ms, but MainActivity has
        // started by 2100 ms.
        Splash splash = start(Splash.class, new Intent(Intent.ACTION_MAIN));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertNull(next());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Intent login = next();
        assertEquals(MainActivity.class.getName(), login.getComponent().getClassName());
        // A splash intent without the extra hands none on.
        assertNull(login.getStringExtra(PitsTrackMain.IntentExtra));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void pushExtraIsHandedOnSoALoggedInParentLandsOnNotifications() {
        loggedIn(USER, PASS);
        start(Splash.class, new Intent().putExtra(PitsTrackMain.IntentExtra, "notification"));
        // 2100 ms is past the splash delay that the first test pins between 1900 and 2100 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        Intent main = next();
        assertEquals("notification", main.getStringExtra(PitsTrackMain.IntentExtra));
        // With a login stored, MainActivity forwards to PitsTrackMain and keeps the extra, so
        // Notifications is shown instead of the default Map.
        start(MainActivity.class, main);
        Intent home = next();
        assertEquals(PitsTrackMain.class.getName(), home.getComponent().getClassName());
        PitsTrackMain activity = start(PitsTrackMain.class, home);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragmaent) instanceof Notifications);
    }

    /**
     * Starts a fresh MainActivity on every call, so several attempts in one test each use a new
     * screen.
     */
    private MainActivity typeAndLogin(String user, String pass) {
        MainActivity login = start(MainActivity.class, new Intent());
        ((EditText) login.findViewById(R.id.txt_username)).setText(user);
        ((EditText) login.findViewById(R.id.txt_pass)).setText(pass);
        login.findViewById(R.id.but_login).performClick();
        return login;
    }

    @Test
    public void seededParentLogsInAndLandsHomeOnTheMap() {
        typeAndLogin("sara.k", "sk2024");
        Intent[] home = new Intent[1];
        await(() -> (home[0] = next()) != null);
        assertEquals(PitsTrackMain.class.getName(), home[0].getComponent().getClassName());
        // A typed login passes "login" as the extra, which leads to the Map fragment.
        assertEquals("login", home[0].getStringExtra(PitsTrackMain.IntentExtra));
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app());
        assertEquals("sara.k", prefs.getString("userName", ""));
        assertEquals("sk2024", prefs.getString("password", ""));
        assertTrue(prefs.getBoolean("hasLogin", false));
        // These values come from the server's answer for this seeded parent, not from what was
        // typed.
        assertEquals("0", prefs.getString("E", ""));
        assertEquals("3", prefs.getString("gooele_play_v", ""));
        assertEquals("2", prefs.getString("noti_sound", ""));
        assertTrue(prefs.getBoolean("alert_abs", false));
        // Each boolean default is the opposite of the expected value, so a missing key fails the
        // assertion instead of passing by default.
        assertFalse(prefs.getBoolean("alert_arr", true));
        PitsTrackMain activity = start(PitsTrackMain.class, home[0]);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragmaent) instanceof Map);
    }

    @Test
    public void wrongPasswordShowsErrorAndStays() {
        MainActivity login = typeAndLogin(USER, "wrong");
        // Waits for any toast, then checks it is error_login; no activity is started and hasLogin
        // stays false.
        await(() -> ShadowToast.getLatestToast() != null);
        assertEquals(login.getString(R.string.error_login), toast());
        assertNull(next());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app()).getBoolean("hasLogin", false));
    }

    @Test
    public void emptyFieldsAndNoNetworkAreRefusedBeforeSending() {
        // Taking the request count first lets the final check prove that none of the three
        // attempts reached the server.
        int sent = server.requests.size();
        typeAndLogin("", PASS);
        assertEquals("User name can't be empty", ShadowToast.getTextOfLatestToast());
        // A password of a single space is refused as empty too.
        typeAndLogin(USER, " ");
        assertEquals("Password can't be empty", ShadowToast.getTextOfLatestToast());
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        typeAndLogin(USER, PASS);
        assertEquals("No Internet connections", ShadowToast.getTextOfLatestToast());
        // The 500 ms idle gives any delayed request time to appear before the count is compared.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(sent, server.requests.size());
        assertNull(next());
    }

    @Test
    public void demoShowsTheDemoAccount() {
        MainActivity login = start(MainActivity.class, new Intent());
        login.findViewById(R.id.demo).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
    }

    @Test
    public void loggedInParentGoesStraightHome() {
        loggedIn(USER, PASS);
        MainActivity login = start(MainActivity.class, new Intent());
        // With a stored login, MainActivity finishes itself and starts PitsTrackMain without
        // showing the form.
        assertTrue(login.isFinishing());
        assertEquals(PitsTrackMain.class.getName(), next().getComponent().getClassName());
    }
}
