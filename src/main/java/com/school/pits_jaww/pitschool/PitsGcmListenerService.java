/*
 * Handles incoming Firebase messages. Every message raises the launcher badge count kept under the
 * preference key "0", and for a logged-in user the data fields decide how the message is
 * announced. sendGeneralNotification first reports receipt through the ArrivalMsg task. It then
 * either opens the Alarm screen through alarm or posts a system notification whose channel and
 * sound follow the message type and the user's sound settings. The prefs field is set in
 * onMessageReceived and read by the helper methods, so they must run after it.
 */
package com.school.pits_jaww.pitschool;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class PitsGcmListenerService extends FirebaseMessagingService {
    private static final String TAG = "MyGcmListenerService";
    /**
     * Assigned on each message in onMessageReceived; getSound, getChannelName and
     * sendGeneralNotification read it.
     */
    private SharedPreferences prefs;


    public PitsGcmListenerService() {
    }


    @Override
    public void onNewToken(String s) {
        // The new token is only handed to the base class; nothing is stored here.
        super.onNewToken(s);
    }


    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        Log.d(TAG, "onMessageReceived: ");


        // The badge is raised before the login check, so messages arriving while logged out still
        // add to the count; the Notifications fragment resets it to zero.
        prefs = PreferenceManager
                .getDefaultSharedPreferences(this);
        boolean hasLogin = prefs.getBoolean("hasLogin", false);
        // The stored value must be a decimal count; with the default "0" the first message gives
        // 1.
        int r = Integer.parseInt(prefs.getString("0", "0")) + 1;
        ShortcutBadger.applyCount(getApplicationContext(), r);
        SharedPreferences.Editor myEdit = prefs.edit();
        myEdit.putString("0", String.valueOf(r));
        myEdit.apply();

        if (!hasLogin)
            return;

        Map<String, String> getData = remoteMessage.getData();
        // The id is trimmed to the text between the first ":" and the first "%", so "0:1234%abc"
        // becomes "1234"; ids lacking either character stay whole. MagSeen sends the result to the
        // server.
        String tag = remoteMessage.getMessageId();
        Log.d(TAG, "onMessageReceived: " + tag);
        if (tag.contains(":") && tag.contains("%"))
            tag = tag.substring(tag.indexOf(":") + 1, tag.indexOf("%"));

        Log.d(TAG, "onMessageReceived: " + tag);

        String message = getData.get("message");
        String isChat = getData.get("isChat");
        String type = getData.get("type");
        String notiSound = getData.get("sound");
        String noti_id = getData.get("noti_id");

        // For absence notices the text is also kept under "msg".
        if (type != null && type.equals("inform_absence")) {
            myEdit.putString("msg", String.valueOf(message));
            myEdit.apply();
        }
        sendGeneralNotification(message, isChat, type, notiSound, tag, noti_id);

    }

    /**
     * Reports receipt, then picks a channel id, sound and intent extra from the fields, checked in
     * this order: isChat "1"; type "remove_att" or "msg"; "inform_absence"; "delete_absence"; then
     * anything else as an arrival-style notice. The inform_absence and fallback branches may call
     * alarm and return without posting; the receipt is sent by then. Any exception is logged and
     * the message dropped.
     */
    private void sendGeneralNotification(String message, String isChat, String type, String notiSound, String id, String noti_id) {
        try {
            Uri defaultSoundUri;
            String channelId;


            MagSeen(id, noti_id);
            // The general alert switch defaults to on; each alarm path needs it together with its
            // own setting.
            boolean alert = prefs.getBoolean("alert", true);


            Intent intent = new Intent(this, MainActivity.class);

            if (isChat != null && isChat.equals("1")) {
                // Uses the same action the Notifications fragment listens for, so an open
                // notifications screen reloads its day.
                Intent chatIntent = new Intent(getPackageName());
                LocalBroadcastManager.getInstance(PitsGcmListenerService.this).sendBroadcast(chatIntent);
                channelId = "chat";
                defaultSoundUri = Uri.parse("android.resource://" + getApplicationContext().getPackageName() + "/" + R.raw.chat_sound);
                intent.putExtra(PitsTrackMain.IntentExtra, "chat");

            } else if (type != null && (type.equals("remove_att") || type.equals("msg"))) {
                intent.putExtra(PitsTrackMain.IntentExtra, "notification");
                channelId = "pitsch2";
                defaultSoundUri = Uri.parse("android.resource://" + getApplicationContext().getPackageName() + "/" + R.raw.message_sound);

            } else if (type != null && type.equals("inform_absence")) {
                intent.putExtra(PitsTrackMain.IntentExtra, "notification");
                // The absence alarm defaults to on, so by default absence notices open the Alarm
                // screen.
                boolean alertAbsence = prefs.getBoolean("alert_abs", true);
                if (alertAbsence && alert) {

                    alarm(message);
                    return;
                }

                channelId = "pitsch_abs";
                defaultSoundUri = Uri.parse("android.resource://" + getApplicationContext().getPackageName() + "/" + R.raw.message_sound);
            } else if (type != null && type.equals("delete_absence")) {
                intent.putExtra(PitsTrackMain.IntentExtra, "notification");
                channelId = "pitsch2";
                defaultSoundUri = Uri.parse("android.resource://" + getApplicationContext().getPackageName() + "/" + R.raw.message_sound);
            } else {
                // Both arrival-style alarm settings default to off, so without user choices these
                // notices are posted normally.
                boolean arr_sound = prefs.getBoolean("alert_arr", false);
                boolean barr_sound = prefs.getBoolean("alert_barr", false);
                // A sound field containing "arrival" is governed by alert_arr; other values fall
                // to the alert_barr check below.
                if (arr_sound && alert && (notiSound != null && notiSound.contains("arrival"))) {
                    alarm(message);
                    return;
                }


                // Both sub-branches end with the channel and sound from the noti_sound setting;
                // they differ only in which alarm setting was checked.
                if (notiSound != null && notiSound.contains("arrival")) {
                    channelId = getChannelName();
                    defaultSoundUri = getSound();

                } else {
                    if (barr_sound && alert) {
                        alarm(message);
                        return;
                    }
                    channelId = getChannelName();
                    defaultSoundUri = getSound();
                }

                intent.putExtra(PitsTrackMain.IntentExtra, "notification");
            }


            // A random request code gives each notification its own PendingIntent instead of
            // reusing one, and FLAG_ONE_SHOT lets it fire once.
            Random rand_notif = new Random();
            int notification_index = rand_notif.nextInt();
            // These flags bring an existing MainActivity forward instead of stacking a new copy.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            PendingIntent pendingIntent = PendingIntent.getActivity(this, notification_index, intent, PendingIntent.FLAG_ONE_SHOT);
            NotificationCompat.Builder notificationBuilder =
                    new NotificationCompat.Builder(this, channelId)
                            .setSmallIcon(R.drawable.ic_stat)
                            .setLargeIcon(BitmapFactory
                                    .decodeResource(getApplicationContext().getResources(),
                                            R.mipmap.ic_school))
                            .setTicker("PITS School")
                            .setContentTitle("PITS School")
                            .setContentText(message)
                            .setAutoCancel(true)
                            .setWhen(System.currentTimeMillis())
                            .setPriority(Notification.PRIORITY_DEFAULT)
                            .setContentIntent(pendingIntent);

            // Before Android O the sound is set on the notification; from O on it comes from the
            // channel created below.
            if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
                notificationBuilder.setSound(defaultSoundUri);

            NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                int importance = NotificationManager.IMPORTANCE_HIGH;
                // Android keeps the sound a channel was first created with, so a different sound
                // needs a different id; getChannelName gives the "1" and "2" sound settings
                // separate ids.
                NotificationChannel notificationChannel = new NotificationChannel(channelId, channelId, importance);
                notificationChannel.setDescription(channelId);

                // The channel sound plays as an alarm-usage stream.
                AudioAttributes audioAttributes = new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_ALARM)
                        .build();

                notificationChannel.setSound(defaultSoundUri, audioAttributes);
                if (notificationManager != null) {
                    notificationManager.createNotificationChannel(notificationChannel);
                }
            }

            // Using the text's hash as the id makes a message with the same text replace the
            // earlier notification rather than add another.
            int not_id = message.hashCode();
            if (notificationManager != null) {
                notificationManager.notify(not_id, notificationBuilder.build());
            }


        } catch (Exception ex) {
            Log.d(TAG, "sendGeneralNotification: " + ex);
        }
    }


    /**
     * Starts the Alarm activity with the text; FLAG_ACTIVITY_NEW_TASK is needed because a service
     * has no task of its own. While Alarm.active is set, the text goes out instead as a local
     * broadcast under the "message" extra, which the Notifications fragment also receives and
     * answers with a reload.
     */
    private void alarm(String msg) {
        Intent dialogIntent = new Intent(this, Alarm.class);
        dialogIntent.putExtra("msg", String.valueOf(msg));
        dialogIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (!Alarm.active)
            startActivity(dialogIntent);
        else {
            Intent intent = new Intent(getPackageName());
            intent.putExtra("message", msg);
            LocalBroadcastManager.getInstance(PitsGcmListenerService.this).sendBroadcast(intent);
        }
    }

    /**
     * "1" chooses R.raw.sound; "2", the default, and any other value give R.raw.arrival.
     */
    private Uri getSound() {
        String setting_sound = prefs.getString("noti_sound", "2");
        Uri defaultSoundUri = Uri.parse("android.resource://" + getApplicationContext().getPackageName() + "/" + R.raw.arrival);
        switch (setting_sound) {
            case "1":
                defaultSoundUri = Uri.parse("android.resource://" + getApplicationContext().getPackageName() + "/" + R.raw.sound);
                break;
            case "2":
                defaultSoundUri = Uri.parse("android.resource://" + getApplicationContext().getPackageName() + "/" + R.raw.arrival);
                break;
        }
        return defaultSoundUri;
    }

    /**
     * "2" maps to "schoolSound2" and every other value to "schoolSound1".
     */
    private String getChannelName() {
        String setting_sound = prefs.getString("noti_sound", "2");
        return setting_sound.equals("2") ? "schoolSound2" : "schoolSound1";

    }

    /**
     * Tells the server that a message arrived. It posts the stored credentials, the trimmed
     * message id, the optional noti_id and the value from Utils.getIMEI to the stored base url
     * plus "/mobileapp.php". It returns "1" only when the body is exactly "1" and null otherwise,
     * and onPostExecute ignores the result.
     */
    private class ArrivalMsg extends AsyncTask<Object, Object, String> {

        private String msg_id;
        private String imei;
        private String noti_id_message;
        private String _userName;
        private String _password;
        private String _date;

        public ArrivalMsg(String msg_id, String imei, String noti_id_message) {

            this.msg_id = msg_id;
            this.imei = imei;
            this.noti_id_message = noti_id_message;
        }

        @Override
        protected String doInBackground(Object... objects) {
            // Credentials and base url are read on the background thread when the task runs, not
            // when it is created.
            SharedPreferences prefs = PreferenceManager.
                    getDefaultSharedPreferences(getApplicationContext());
            String url = prefs.getString("url", "");
            this._userName = prefs.getString("userName", "");
            this._password = prefs.getString("password", "");


            try {
                SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy  hh:mm:ss");
                String strDate = sdf.format(new Date());

                sdf = new SimpleDateFormat("dd-MM-yyyy  hh:mm:ss");
                sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
                Date date = null;
                try {
                    date = sdf.parse(strDate);
                } catch (ParseException e) {

                    e.printStackTrace();
                }
                long time = date.getTime();
                long seconds = time / 1000;
                _date = String.valueOf(seconds);

                HttpClient httpclient = new DefaultHttpClient();
                HttpPost httppost = new HttpPost(url + "/mobileapp.php");
                List<NameValuePair> nameValuePairs = new ArrayList<>(4);

                nameValuePairs.add(new BasicNameValuePair("USER", _userName));
                nameValuePairs.add(new BasicNameValuePair("PASS", this._password));
                nameValuePairs.add(new BasicNameValuePair("page", "msg_arrival"));
                nameValuePairs.add(new BasicNameValuePair("msg_id", this.msg_id));
                // A missing noti_id, or "0", leaves that field out of the request.
                if (this.noti_id_message != null && !this.noti_id_message.equals("0"))
                    nameValuePairs.add(new BasicNameValuePair("noti_id", this.noti_id_message));


                nameValuePairs.add(new BasicNameValuePair("imei", this.imei));


                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                HttpResponse response = httpclient.execute(httppost);
                HttpEntity resEntity = response.getEntity();
                if (resEntity != null) {

                    final String json = EntityUtils.toString(resEntity);

                    if (json != null) {


                        if (json.equals("1"))
                            return "1";
                        else
                            return null;

                    }
                }
            } catch (UnsupportedEncodingException | ClientProtocolException ignored) {

                return null;
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            } catch (Exception e) {
                return null;
            }
            return null;
        }

        @Override
        protected void onPostExecute(final String result) {

        }

    }

    /**
     * Sends the receipt only when a message id exists. THREAD_POOL_EXECUTOR runs the task
     * alongside others rather than queueing it behind them on the default serial executor.
     */
    private void MagSeen(String id, String noti_id) {
        if (id != null && !id.isEmpty()) {
            String imei = Utils.getIMEI(this);
            ArrivalMsg msg = new ArrivalMsg(id, imei, noti_id);
            msg.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }
}
