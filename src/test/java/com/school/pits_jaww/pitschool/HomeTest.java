/*
 * Robolectric tests for the home activity: its drawer, the work done on opening, the settings
 * screen and log out. The static helpers `home` and `open` are shared with other test classes.
 * `home` logs in and starts the activity as just after login. `open` clicks a drawer item, runs
 * pending fragment transactions and returns the fragment now in the content container, so callers
 * can inspect its view at once. Positions used here: 1 is the children list, 5 feedback, 6
 * settings and 7 log out.
 */
package com.school.pits_jaww.pitschool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Switch;

import com.school.pits_jaww.pitschool.Chats_Packege.ChatsFragment;
import com.school.pits_jaww.pitschool.Database.CreateDb;
import com.school.pits_jaww.pitschool.GroupAlarm.BootReceiver;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

/** Home and drawer, settings, log out. */
public class HomeTest extends AppTest {

    static PitsTrackMain home() {
        return home(USER, PASS);
    }

    static PitsTrackMain home(String user, String pass) {
        loggedIn(user, pass);
        // The "login" extra starts the activity as it is started right after logging in.
        return start(PitsTrackMain.class, new Intent().putExtra(PitsTrackMain.IntentExtra, "login"));
    }

    static Fragment open(PitsTrackMain home, int item) {
        ListView drawer = home.findViewById(R.id.navList);
        // Clicks the on-screen child, so the drawer must be laid out. The id passed is always 0.
        drawer.performItemClick(drawer.getChildAt(item), item, 0);
        // Without running pending transactions, the container would still hold the previous
        // fragment.
        home.getSupportFragmentManager().executePendingTransactions();
        return home.getSupportFragmentManager().findFragmentById(R.id.fragmaent);
    }

    @Test
    public void drawerOpensEachScreenWithItsTitle() {
        loggedIn(USER, PASS);
        // just after logging in the language is not known yet: the drawer is in English
        PreferenceManager.getDefaultSharedPreferences(app()).edit().remove("E").commit();
        PitsTrackMain home = start(PitsTrackMain.class, new Intent().putExtra(PitsTrackMain.IntentExtra, "login"));
        ListView drawer = home.findViewById(R.id.navList);
        // Eight rows: the seven screens opened below plus log out, which is left alone because it
        // ends the activity.
        assertEquals(8, drawer.getAdapter().getCount());
        Class<?>[] screens = {Map.class, Mychildern.class, Notifications.class, ChatsFragment.class, Profile.class,
                Feedback.class, FragmentSetting.class};
        String[] titles = {"Map", "My Childern", "Notifications", "Chats", "Profile", "Feedback", "Setting"};
        // Opens each screen in turn and checks its class and the action-bar title at the same
        // index.
        for (int i = 0; i < screens.length; i++) {
            assertEquals(screens[i], open(home, i).getClass());
            assertEquals(titles[i], home.getSupportActionBar().getTitle().toString());
        }
    }

    @Test
    public void openingFetchesGroupTimesSavesThemAndArmsTheAlarms() {
        PitsTrackMain home = home();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app());
        // Both the saved working days and the scheduled alarms arrive asynchronously, so each is
        // awaited.
        await(() -> !prefs.getString("working_days", "").isEmpty());
        AlarmManager alarms = (AlarmManager) home.getSystemService(Context.ALARM_SERVICE);
        await(() -> !shadowOf(alarms).getScheduledAlarms().isEmpty());
        // Seven flags, one per day; here the first five are working days.
        assertEquals("1,1,1,1,1,0,0", prefs.getString("working_days", ""));
        SQLiteDatabase db = new CreateDb(app()).getReadableDatabase();
        // Two group rows are stored in the local database.
        assertEquals(2, android.database.DatabaseUtils.queryNumEntries(db, "Groups"));
        // Opening home explicitly enables the boot receiver component.
        assertEquals(app().getPackageManager().getComponentEnabledSetting(new android.content.ComponentName(app(), BootReceiver.class)),
                android.content.pm.PackageManager.COMPONENT_ENABLED_STATE_ENABLED);
        // on start Lang asks the server for the language
        assertNotNull(server.last("lan.php"));
        // The language reply for this account is "1".
        assertEquals("1", prefs.getString("E", ""));
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.fragmaent) instanceof Map);
    }

    @Test
    public void languageIsAskedWithAPasswordThatHoldsUrlCharacters() {
        // nour.n reads the app in Arabic ("0"); loggedIn saves "1"
        home("nour.n", "oq+5&5#%");
        // This password holds characters that have meaning in URLs. The stored language only
        // changes to this account's "0" if the request carries the password intact.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app());
        // Waits for the value to change from the "1" that loggedIn wrote.
        await(() -> !prefs.getString("E", "").equals("1"));
        assertEquals("0", prefs.getString("E", ""));
    }

    @Test
    public void settingsShowSavePreviewAndOpenTheSystemSettings() throws Exception {
        PitsTrackMain home = home();
        // Position 6 is the settings fragment.
        View v = open(home, 6).getView();
        Switch alerts = v.findViewById(R.id.switch_alarm);
        // The initial states come from the preferences saved by loggedIn.
        assertTrue(alerts.isChecked());
        assertTrue(((CheckBox) v.findViewById(R.id.check_abss)).isChecked());
        assertFalse(((CheckBox) v.findViewById(R.id.check_arr)).isChecked());
        assertTrue(((RadioButton) v.findViewById(R.id.sound2)).isChecked());

        alerts.setChecked(false);
        // Turning alerts off hides the alert options.
        assertEquals(View.GONE, v.findViewById(R.id.layout_alert).getVisibility());
        v.findViewById(R.id.sound1).performClick();
        // The preview player is the fragment's private field `mp`, read by reflection.
        Field mp = FragmentSetting.class.getDeclaredField("mp");
        mp.setAccessible(true);
        MediaPlayer first = (MediaPlayer) mp.get(home.getSupportFragmentManager().findFragmentById(R.id.fragmaent));
        assertTrue(first.isPlaying());
        // a second preview releases the first player
        v.findViewById(R.id.sound2).performClick();
        // Starting a second preview ends the first player.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        v.findViewById(R.id.sound1).performClick();
        // Kept so the test can check that it is released when the screen is left.
        MediaPlayer last = (MediaPlayer) mp.get(home.getSupportFragmentManager().findFragmentById(R.id.fragmaent));

        v.findViewById(R.id.save).performClick();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app());
        // Save stores the switch and the chosen sound: alerts off gives false, and sound1 gives
        // "1".
        assertFalse(prefs.getBoolean("alert", true));
        assertEquals("1", prefs.getString("noti_sound", ""));
        assertEquals(home.getString(R.string.str21), toast());

        v.findViewById(R.id.liner_open_setting).performClick();
        Intent settings = next();
        while (settings != null && !Settings.ACTION_APP_NOTIFICATION_SETTINGS.equals(settings.getAction())) settings = next();
        assertNotNull(settings);
        assertEquals(app().getPackageName(), settings.getStringExtra(Settings.EXTRA_APP_PACKAGE));
        // leaving the screen releases its player
        open(home, 5);
        // Opening position 5 replaces the fragment, after which the last player must be ended.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(last).getState());
    }

    @Test
    public void logOutClearsEverythingAndGoesBackToLogin() {
        PitsTrackMain home = home();
        SQLiteDatabase db = new CreateDb(app()).getWritableDatabase();
        // A car row and a notification are added so that log out has something to clear.
        db.execSQL("INSERT INTO car (deviceid) VALUES ('x')");
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        nm.notify(1, new NotificationCompat.Builder(app(), "c").setSmallIcon(R.drawable.ic_stat).build());
        while (next() != null) ;
        // Position 7 logs out.
        open(home, 7);
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app()).contains("userName"));
        assertEquals(0, android.database.DatabaseUtils.queryNumEntries(db, "car"));
        assertEquals(0, shadowOf(nm).size());
        Intent service = shadowOf(app()).getNextStartedService();
        while (service.getComponent().getClassName().equals(Locations_G.class.getName())) service = shadowOf(app()).getNextStartedService();
        assertEquals(PitsRegistrationIntentService.class.getName(), service.getComponent().getClassName());
        // Log out then opens MainActivity and finishes home.
        assertEquals(MainActivity.class.getName(), next().getComponent().getClassName());
        assertTrue(home.isFinishing());
    }

    @Test
    public void logOutOfflineIsRefused() {
        PitsTrackMain home = home();
        // Without a network, log out shows str8 and leaves the login flag set.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        open(home, 7);
        assertEquals(home.getString(R.string.str8), ShadowToast.getTextOfLatestToast());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app()).getBoolean("hasLogin", false));
        assertFalse(home.isFinishing());
    }
}
