/*
 * Static helpers for the app's screens: a connectivity check and a GPS check, a device-id lookup
 * with a preference fallback, a custom toast with a sound, and timestamp formatting. It also
 * provides a loading dialog, a text input filter and a blocking form POST. The methods keep no
 * shared state. show_custom_msg calls sound, and date and dateWithTime share the same rule for
 * telling seconds from milliseconds.
 */
package com.school.pits_jaww.pitschool;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.telephony.TelephonyManager;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class Utils {

    /**
     * Returns true only when a ConnectivityManager exists and its active network is connected or
     * connecting. A missing service or no active network gives false.
     */
    public static boolean isOnline(Context ctx) {
        ConnectivityManager connectivity = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            if (connectivity.getActiveNetworkInfo() != null) {
                NetworkInfo info = connectivity.getActiveNetworkInfo();
                if (info != null)
                    if (info.isConnectedOrConnecting())
                        return true;
            }
        }
        return false;

    }

    /**
     * Without READ_PHONE_STATE it falls back to the "imei" value stored in the default
     * preferences, or "0" when none was stored. With the permission granted it asks
     * TelephonyManager for the device id.
     */
    public static String getIMEI(Context con) {
        TelephonyManager tm = (TelephonyManager) con.getSystemService(Context.TELEPHONY_SERVICE);
        if (ActivityCompat.checkSelfPermission(con, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(con);
            return preferences.getString("imei", "0");
        }
        return tm.getDeviceId();

    }

    /**
     * activity only supplies the inflater, while context builds the toast and plays the sound. The
     * toast uses LENGTH_LONG and is stretched across the bottom of the screen.
     */
    public static void show_custom_msg(Context context, Activity activity, String msg) {
        LayoutInflater inflater = activity.getLayoutInflater();
        View layout = inflater.inflate(R.layout.mycustom_toast, null);
        TextView toast_msg = (TextView) layout.findViewById(R.id.toast_msg);
        toast_msg.setText(msg);

        Toast toast = new Toast(context);
        toast.setView(layout);
        toast.setGravity(Gravity.BOTTOM | Gravity.FILL_HORIZONTAL, 0, 0);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.show();
        sound(context);
    }

    public static void sound(Context context) {
        // The android.resource URI names the raw resource by package name and resource id, so
        // RingtoneManager can load it like any ringtone.
        Uri myUri = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.answer_sound);
        Ringtone mRingtone = RingtoneManager.getRingtone(context, myUri);
        mRingtone.play();
    }

    public static String date(String date) {
        // parseLong sits outside the try, so a null or non-numeric string throws
        // NumberFormatException to the caller instead of yielding "0".
        Long timestamp = Long.parseLong(date);
        Locale english = new Locale("en-US");
        // A string of up to ten characters is taken as seconds and a longer one as milliseconds.
        // For example, "1500000000" becomes 1500000000000 ms, while a 13-digit value is used as
        // is. A minus sign counts toward the length.
        if (date.length() <= 10) {
            // value is in seconds
            timestamp = timestamp * 1000L;
        }

        try {
            String newformat = "dd/MM/yyyy";
            SimpleDateFormat maySDF = new SimpleDateFormat(newformat, english);
            return maySDF.format(new Date(timestamp));
        } catch (Exception e) {
            return "0";
        }
    }

    /**
     * Returns null instead of throwing when the text does not match dd/MM/yyyy. The parser is
     * lenient by default, so an out-of-range day such as 32 rolls over into the next month.
     */
    public static Date from_sting_to_date(String date) {
        Locale english = new Locale("en-US");
        String newformat = "dd/MM/yyyy";
        SimpleDateFormat maySDF = new SimpleDateFormat(newformat, english);
        try {
            return maySDF.parse(date);
        } catch (Exception e) {
            return null;
        }
    }


    /**
     * The dialog is built but not shown, and it cannot be cancelled by the back key or an outside
     * tap, so the caller must show it and later dismiss it. The transparent window background
     * leaves only the loading layout visible.
     */
    public static AlertDialog show_wait_loading(Context activity) {
        LayoutInflater factory = LayoutInflater.from(activity);
        final View mylogindialog = factory.inflate(R.layout.loading, null);

        AlertDialog.Builder logindialog = new AlertDialog.Builder(activity);
        logindialog.setCancelable(false);

        logindialog.setView(mylogindialog);
        logindialog.setCancelable(false);
        AlertDialog mydialoge = logindialog.create();
        mydialoge.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mydialoge.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        return mydialoge;
    }

    public static InputFilter txt_filter() {
        InputFilter addressFilter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart,
                                       int dend) {
                // For each inserted run, the filter keeps only the part before the first character
                // that is not a letter, digit or space, dropping that character and everything
                // after it. Returning null accepts the input unchanged. For example, pasting
                // "ab#cd" inserts just "ab".
                for (int i = start; i < end; i++) {
                    if ((!Character.isLetter(source.charAt(i)) && !Character.isDigit(source.charAt(i))
                            && !Character.isSpaceChar(source.charAt(i)))) {
                        return source.subSequence(start, i);
                    }
                }

                return null;
            }

        };
        return addressFilter;
    }

    public static String dateWithTime(String date) {
        // Uses the same seconds-or-milliseconds rule and error path as date, adds the time of day
        // in 24-hour form, and logs the millisecond value first.
        Long timestamp = Long.parseLong(date);
        Locale english = new Locale("en-US");
        if (date.length() <= 10) {
            // value is in seconds
            timestamp = timestamp * 1000L;
        }
        Log.d("TAG", "date: " + timestamp);
        try {
            String newformat = "dd/MM/yyyy HH:mm:ss";
            SimpleDateFormat maySDF = new SimpleDateFormat(newformat, english);
            return maySDF.format(new Date(timestamp));
        } catch (Exception e) {
            return "0";
        }
    }

    /**
     * Reports only whether the GPS provider is switched on, not whether a location fix is
     * available.
     */
    public static boolean CheckGpsStatus(Context context) {
        LocationManager locationManager = (LocationManager) context
                .getSystemService(Context.LOCATION_SERVICE);
        boolean GpsStatus = locationManager
                .isProviderEnabled(LocationManager.GPS_PROVIDER);
        return GpsStatus;
    }

    /**
     * Posts USER, PASS, page and any further fields to the school's mobileapp.php, and returns its
     * answer, or null when it sends none.
     */
    public static String post_page(String user, String pass, String page, NameValuePair... fields) throws IOException {
        // The HTTP call blocks the calling thread until the whole response is read. USER, PASS and
        // page go first and the extra fields follow in the given order, and network failures reach
        // the caller as IOException.
        HttpPost httpPost = new HttpPost(Preferences.URL_ALL + "/mobileapp.php");
        List<NameValuePair> nameValuePairs = new ArrayList<>(Arrays.asList(new BasicNameValuePair("USER", user),
                new BasicNameValuePair("PASS", pass), new BasicNameValuePair("page", page)));
        nameValuePairs.addAll(Arrays.asList(fields));
        httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
        HttpEntity entity = new DefaultHttpClient().execute(httpPost).getEntity();
        return entity == null ? null : EntityUtils.toString(entity);
    }

}
