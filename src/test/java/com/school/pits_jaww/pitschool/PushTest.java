/*
 * Feeds data messages straight into PitsGcmListenerService and checks what each kind of message
 * produces. Depending on login state, type, isChat and the alert preferences, that is a raised
 * count under key "0", a notification on a named channel, a local broadcast, or the Alarm screen.
 * push() pairs its arguments into the data map and idles the main looper, so posted work has run
 * before any assertion. The later tests run PitsRegistrationIntentService directly. They cover the
 * token reaching loginclean_parent.php, a dialog when the credentials are refused, the update
 * prompt through MyDialog, and the token being replaced when logged out.
 */
package com.school.pits_jaww.pitschool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;

/** Push messages and push registration. */
public class PushTest extends AppTest {

    /**
     * data is read as key, value, key, value and must have an even length. push("id", "message",
     * "hi", "type", "msg") sends {message=hi, type=msg}.
     */
    private static void push(String id, String... data) {
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i < data.length; i += 2) map.put(data[i], data[i + 1]);
        // onMessageReceived is called directly on a freshly created service rather than through
        // Firebase delivery; the first argument becomes the message id.
        Robolectric.buildService(PitsGcmListenerService.class).create().get()
                .onMessageReceived(new RemoteMessage.Builder("sender").setMessageId(id).setData(map).build());
        // Idling runs what the service posted to the main looper, so notifications, broadcasts and
        // started activities are in place when the test asserts.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app());
    }

    private static NotificationManager notifications() {
        return (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void loggedOutOnlyRaisesTheBadgeCount() {
        int acks = count("mobileapp.php:msg_arrival");
        // Two pushes while logged out take key "0" to "2" and post no notification.
        push("0:11%a", "message", "hello", "type", "msg");
        push("0:12%a", "message", "hello", "type", "msg");
        assertEquals("2", prefs().getString("0", ""));
        assertEquals(0, shadowOf(notifications()).size());
        // Advancing the clock 300 ms gives any delayed acknowledgement time to be sent; the
        // msg_arrival count must still be unchanged.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
        assertEquals(acks, count("mobileapp.php:msg_arrival"));
    }

    @Test
    public void aMessageIsAcknowledgedAndNotifiedAndItsTapOpensNotifications() throws Exception {
        loggedIn(USER, PASS);
        // The acknowledgement is expected to carry msg_id 4711, taken from this message id, and
        // noti_id 88 from the data.
        push("0:4711%abc", "message", "School closes early", "type", "msg", "noti_id", "88");
        Notification n = shadowOf(notifications()).getAllNotifications().get(0);
        assertEquals("School closes early", shadowOf(n).getContentText());
        // Plain messages use channel "pitsch2". Their tap opens MainActivity with the
        // "notification" extra, which the login flow hands on to the notifications screen.
        assertEquals("pitsch2", n.getChannelId());
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("notification", tap.getStringExtra(PitsTrackMain.IntentExtra));
        // The acknowledgement is sent in the background, so the test waits until the latest
        // msg_arrival carries msg_id 4711 before checking noti_id and the stored row.
        await(() -> server.last("mobileapp.php:msg_arrival") != null && "4711".equals(server.last("mobileapp.php:msg_arrival").get("msg_id")));
        assertEquals("88", server.last("mobileapp.php:msg_arrival").get("noti_id"));
        assertTrue(server.dump("arrivals").contains("\"msg_id\":\"4711\",\"noti_id\":\"88\""));
    }

    @Test
    public void aChatMessageReloadsOpenChatScreens() {
        loggedIn(USER, PASS);
        // A one-element array lets the anonymous receiver set a flag the test can read, since
        // locals it captures must be effectively final.
        boolean[] reloaded = new boolean[1];
        android.support.v4.content.LocalBroadcastManager.getInstance(app()).registerReceiver(new android.content.BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                reloaded[0] = true;
            }
        }, new android.content.IntentFilter(app().getPackageName()));
        push("0:5%x", "message", "New message from Mr. Samir", "isChat", "1");
        // No await is needed: local broadcasts are delivered on the main looper, which push() has
        // already idled.
        assertTrue(reloaded[0]);
        assertEquals("chat", shadowOf(notifications()).getAllNotifications().get(0).getChannelId());
    }

    @Test
    public void anAbsenceMessageOpensTheAlarmScreenAndASecondReplacesItsText() {
        loggedIn(USER, PASS);
        // An inform_absence message stores its text under "msg" and starts Alarm instead of
        // posting a notification.
        push("0:6%x", "message", "Omar is absent today", "type", "inform_absence");
        assertEquals("Omar is absent today", prefs().getString("msg", ""));
        assertEquals(0, shadowOf(notifications()).size());
        Intent open = next();
        assertEquals(Alarm.class.getName(), open.getComponent().getClassName());
        Alarm alarm = start(Alarm.class, open);
        TextView text = alarm.findViewById(R.id.msg);
        assertEquals("Omar is absent today", text.getText().toString());
        // A second absence while Alarm is open starts no new activity; the open screen replaces
        // its msg text instead.
        push("0:7%x", "message", "Lina is absent today", "type", "inform_absence");
        assertNull(next());
        assertEquals("Lina is absent today", text.getText().toString());
        alarm.findViewById(R.id.done).performClick();
        assertTrue(alarm.isFinishing());
    }

    @Test
    public void withAlertsOffAnAbsenceIsANotificationAndArrivalSoundsFollowTheSettings() {
        loggedIn(USER, PASS);
        // With "alert" off, an absence becomes a notification on channel "pitsch_abs" instead of
        // opening Alarm.
        prefs().edit().putBoolean("alert", false).commit();
        push("0:8%x", "message", "Omar is absent today", "type", "inform_absence");
        assertEquals("pitsch_abs", shadowOf(notifications()).getAllNotifications().get(0).getChannelId());
        // With alert and alert_arr on, an arrival sound opens Alarm. With alert_arr off it becomes
        // a notification whose channel, schoolSound1, follows noti_sound "1".
        prefs().edit().putBoolean("alert", true).putBoolean("alert_arr", true).commit();
        push("0:9%x", "message", "The bus is near", "sound", "arrival");
        assertEquals(Alarm.class.getName(), next().getComponent().getClassName());
        prefs().edit().putBoolean("alert_arr", false).putString("noti_sound", "1").commit();
        push("0:10%x", "message", "The bus arrived", "sound", "arrival");
        // The notification is looked up by the hashCode of its text, which is the id used for
        // arrival notifications.
        assertEquals("schoolSound1", shadowOf(notifications()).getNotification(("The bus arrived").hashCode()).getChannelId());
        // the channel's sound names the app's own raw resource by its number
        String sound = notifications().getNotificationChannel("schoolSound1").getSound().getLastPathSegment();
        assertEquals("sound", app().getResources().getResourceEntryName(Integer.parseInt(sound)));
    }

    /**
     * Grants READ_PHONE_STATE before the service runs. onHandleIntent is called directly, so the
     * work starts on the test thread rather than on an IntentService worker.
     */
    private PitsRegistrationIntentService register() {
        shadowOf(app()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        PitsRegistrationIntentService service = Robolectric.buildService(PitsRegistrationIntentService.class).create().get();
        service.onHandleIntent(new Intent());
        return service;
    }

    @Test
    public void theTokenAndDeviceIdReachTheServer() throws Exception {
        loggedIn(USER, PASS);
        // The token is read before registering so it can be matched against the "key" field the
        // server receives.
        String token = FirebaseInstanceId.getInstance().getInstanceId().getResult().getToken();
        int before = count("loginclean_parent.php");
        register();
        // The request may arrive after onHandleIntent returns, so the test waits on the count
        // before reading the last one.
        await(() -> count("loginclean_parent.php") > before);
        Map<String, String> sent = server.last("loginclean_parent.php");
        assertEquals(token, sent.get("key"));
        assertEquals("0", sent.get("redirect"));
        assertEquals(USER, sent.get("USER"));
        assertTrue(server.dump("parents").contains(token));
    }

    @Test
    public void aChangedPasswordShowsTheDialogWhoseOkOpensSettings() {
        PitsTrackMain home = HomeTest.home();
        // While the credentials are refused, registration shows an AlertDialog; its OK button is
        // expected to swap the home's fragment for FragmentSetting.
        whileRefused(USER, PASS, () -> {
            register();
            await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        });
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
        // Runs the queued fragment transaction so findFragmentById sees the replacement.
        home.getSupportFragmentManager().executePendingTransactions();
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.fragmaent) instanceof FragmentSetting);
    }

    @Test
    public void aNewerVersionAsksToUpdate() {
        // sara.k is the seeded parent whose login stores gooele_play_v "3", the same version the
        // update intent carries as google_v.
        loggedIn("sara.k", "sk2024");
        register();
        Intent[] update = new Intent[1];
        // Assigning inside the condition keeps the intent that made the wait succeed.
        await(() -> (update[0] = next()) != null);
        assertEquals(MyDialog.class.getName(), update[0].getComponent().getClassName());
        assertEquals(3, update[0].getIntExtra("google_v", 0));
        start(MyDialog.class, update[0]);
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        click(ask.getButton(AlertDialog.BUTTON_POSITIVE));
        assertTrue(next().getData().toString().startsWith("market://details?id=" + app().getPackageName()));
    }

    @Test
    public void loggedOutTheTokenIsDeletedAndARefreshRegistersAgain() {
        String token = FirebaseInstanceId.getInstance().getInstanceId().getResult().getToken();
        register();
        // Logged out, registration replaces the instance token, so the test waits until a
        // different token is returned.
        await(() -> !token.equals(FirebaseInstanceId.getInstance().getInstanceId().getResult().getToken()));

        // A token refresh starts PitsRegistrationIntentService again.
        Robolectric.buildService(PitsInstanceIDListenerService.class).create().get().onTokenRefresh();
        assertEquals(PitsRegistrationIntentService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
    }
}
