/*
 * Shows the notifications for one chosen day, with the day held as dd-MM-yyyy text in the date
 * view. Each load turns that text into seconds at GMT midnight. When online, it posts that value
 * through the inner Notification task; a non-empty answer is stored through Insert_Notification
 * and listed. When offline, or when a request fails, it lists what the database holds for that
 * day. The previous and next buttons and the date picker all lead into setdate, while
 * swipe-to-refresh and a local broadcast on the package-name action call rfresh. Opening the view
 * also clears the launcher badge count.
 */
package com.school.pits_jaww.pitschool;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.school.pits_jaww.pitschool.Custom_Notification.Customadapter_mynotification;
import com.school.pits_jaww.pitschool.Custom_Notification.Notification_value;
import com.school.pits_jaww.pitschool.Database.Insert_Notification;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Notifications extends Fragment  implements View.OnClickListener {
    public Notifications() {
        // Required empty public constructor
    }

    public View view;
    String name;
    String pass;
    Locale local = new Locale("en-US");
    /**
     * Today's date as dd-MM-yyyy, fixed when the view is created; setdate compares the shown date
     * with it and onPostExecute passes it to the database insert.
     */
    private String date_today;
    /**
     * Found with the same R.id.txt_date as txt, so both fields name one view and either gives the
     * shown date.
     */
    TextView txt_da;
    private TextView txt;
    private Button next;
    private Button previous;
    private RelativeLayout relative;
    private LinearLayout linear;
    private LinearLayout linlaHeaderProgress;
    private Customadapter_mynotification customadapter_mynotification;
    SwipeRefreshLayout mSwipeRefreshLayout;
    SwipeRefreshLayout mSwipeRefreshLayout2;

    /**
     * Reloads the shown day without the progress panel when a local broadcast arrives;
     * PitsGcmListenerService sends such broadcasts for chat messages and for alarms while the
     * Alarm screen is active. Any exception is swallowed.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                rfresh(false);
            } catch (Exception ex) {

            }
        }
    };

    @SuppressLint("CutPasteId")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_notifications, container, false);
        // Matches intents whose action is this app's package name; onDestroyView unregisters this
        // same receiver, so the two calls must stay paired.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mReceiver, new IntentFilter(getContext().getPackageName()));

        txt = (TextView) view.findViewById(R.id.txt_date);
        next = (Button) view.findViewById(R.id.butt_next);
        relative = (RelativeLayout) view.findViewById(R.id.no_notification);
        linear = (LinearLayout) view.findViewById(R.id.list);
        linlaHeaderProgress = (LinearLayout) view.findViewById(R.id.linlaHeaderProgress);
        previous = (Button) view.findViewById(R.id.butt_previous);
        date_today = new SimpleDateFormat("dd-MM-yyyy", local).format(new Date());
        txt.setText(date_today);
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeToRefresh);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorAccent);
        mSwipeRefreshLayout2 = (SwipeRefreshLayout) view.findViewById(R.id.swipeToRefresh2);
        mSwipeRefreshLayout2.setColorSchemeResources(R.color.colorAccent);
        txt_da = (TextView) view.findViewById(R.id.txt_date);
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(getActivity());
        this.name = prefs.getString("userName", "");
        this.pass = prefs.getString("password", "");
        // PitsGcmListenerService adds one to the count stored under key "0" for each incoming
        // message and shows it as a badge; opening this screen resets both to zero.
        SharedPreferences.Editor myEdit = prefs.edit();
        myEdit.putString("0", "0");
        myEdit.apply();
        ShortcutBadger.applyCount(getContext(), 0);
        txt.setOnClickListener(this);
        next.setOnClickListener(this);
        previous.setOnClickListener(this);


        // The picker reports a zero-based month, which GregorianCalendar also expects, so the
        // chosen day reaches setdate unchanged.
        mydatesetlistener = (datePicker, year, month, day) ->
                setdate(new GregorianCalendar(year, month, day));

        // The first load shows the progress panel while the request runs.
        rfresh(true);

        // Both swipe layouts trigger the same refresh; setRefreshing(false) runs at once because
        // the task's own progress panel shows the load.
        mSwipeRefreshLayout.setOnRefreshListener(() -> {
            rfresh(true);
            mSwipeRefreshLayout.setRefreshing(false);
        });

        mSwipeRefreshLayout2.setOnRefreshListener(() -> {
            rfresh(true);
            mSwipeRefreshLayout2.setRefreshing(false);
        });

        return view;
    }
    /**
     * Loads the shown day, where show decides whether the progress panel replaces the list while
     * the request runs. The date text is parsed at GMT, so a day whose GMT midnight is 86,400,000
     * ms after the epoch is sent as "86400". Text that fails to parse leaves seconds at 0.
     * Offline, it reads the database instead, and any exception here is swallowed.
     */
    private void rfresh(boolean show) {
        try {
            SimpleDateFormat GMT = new SimpleDateFormat("dd-MM-yyyy", local);
            GMT.setTimeZone(TimeZone.getTimeZone("GMT"));
            Date date = null;

            String dateString = txt_da.getText().toString();

            try {
                date = GMT.parse(dateString);
            } catch (ParseException e) {

                e.printStackTrace();
            }

            long seconds = 0;
            if (date != null) {
                long time = date.getTime();
                seconds = time / 1000;
            }
            // Creating the task already disables the date controls and, when show is true, swaps
            // the list for the progress panel, so this must happen on the UI thread.
            Notification notification = new Notification(name, pass, String.valueOf(seconds), show);
            if (Utils.isOnline(getContext())) {
                if (notification.getStatus().equals(AsyncTask.Status.RUNNING)) {
                    notification.cancel(true);
                }
                notification.execute();
            } else {
                Notifiction_from_DB();
            }
        } catch (Exception ex) {

        }
    }
    /**
     * Lists the stored notifications for the shown date text and returns whether any exist; with
     * none it shows the empty panel instead. Either way it hides the progress panel and re-enables
     * the previous and next buttons.
     */
    private boolean Notifiction_from_DB() {
        Insert_Notification db_n = new Insert_Notification(getContext());
        final ArrayList<Notification_value> storedNotifications = db_n.All_Notification(txt.getText().toString());
        if (storedNotifications.size() == 0) {
            relative.setVisibility(View.VISIBLE);
            linear.setVisibility(View.GONE);
            linlaHeaderProgress.setVisibility(View.GONE);

            previous.setEnabled(true);
            next.setEnabled(true);
            return false;
        }
        relative.setVisibility(View.GONE);
        linear.setVisibility(View.VISIBLE);
        ListView listview = (ListView) view.findViewById(R.id.list_view);
        customadapter_mynotification = new Customadapter_mynotification(getContext(), storedNotifications);
        listview.setAdapter(customadapter_mynotification);
        linlaHeaderProgress.setVisibility(View.GONE);

        previous.setEnabled(true);
        next.setEnabled(true);
        return true;

    }


    /**
     * Moves the view to the given day. A day later than now only disables next and leaves the
     * shown date as it was: pressing next on today builds tomorrow's local midnight, which is
     * after now. Otherwise the new text is shown and loaded. When online, stored entries are
     * listed at once, and the server is asked only when the day is today or nothing was stored, so
     * past days with stored entries are not fetched again.
     */
    private void setdate(Calendar datetime) {
        SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy", local);
        if (datetime.getTime().after(new Date())) {
            next.setEnabled(false);
        } else {
            next.setEnabled(true);
            String dateString = format.format(datetime.getTime());
            txt_da.setText(dateString);
            // Credentials are read again from preferences here rather than taken from the fields
            // filled in onCreateView.
            SharedPreferences prefs = PreferenceManager
                    .getDefaultSharedPreferences(getActivity());
            String name = prefs.getString("userName", "");
            String pass = prefs.getString("password", "");

            // Same GMT conversion as in rfresh; on a parse failure seconds stays 0.
            SimpleDateFormat GMT = new SimpleDateFormat("dd-MM-yyyy", local);
            GMT.setTimeZone(TimeZone.getTimeZone("GMT"));
            Date date = null;

            String dateString1 = txt_da.getText().toString();
            try {
                date = GMT.parse(dateString1);
            } catch (ParseException e) {

                e.printStackTrace();
            }

            long seconds = 0;
            if (date != null) {
                long time = date.getTime();
                seconds = time / 1000;
            }


            if (Utils.isOnline(getContext())) {
                boolean from_DB = Notifiction_from_DB();
                if (date_today.equals(txt.getText().toString()) || !from_DB)
                    new Notification(name, pass, String.valueOf(seconds), true).execute();
            } else {
                Notifiction_from_DB();
            }
        }
    }

    /**
     * Assigned in onCreateView, before any click can open the picker.
     */
    private DatePickerDialog.OnDateSetListener mydatesetlistener;

    @Override
    public void onClick(View view) {
        // Each branch starts from the shown date; previous and next parse it in the device's
        // default time zone, unlike the GMT parse used for requests.
        String dateTime = txt.getText().toString();

        if (view.getId() == R.id.txt_date) {

            Calendar calendar = Calendar.getInstance();
            // Empty text opens the picker on the current date; otherwise it opens on the shown
            // one.
            if (dateTime.equals("")) {
                int year = calendar.get(Calendar.YEAR);
                int month = calendar.get(Calendar.MONTH);
                int day = calendar.get(Calendar.DAY_OF_MONTH);
                DatePickerDialog datedialog = new DatePickerDialog(getActivity(), DatePickerDialog.THEME_HOLO_LIGHT, mydatesetlistener, year, month, day);
                // A ColorDrawable of 0 is fully transparent, so only the holo dialog content is
                // drawn.
                datedialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
                datedialog.show();
            } else {
                DateFormat fr = new SimpleDateFormat("dd-MM-yyyy", local);
                Date date = null;
                try {
                    date = fr.parse(dateTime);
                } catch (ParseException e) {

                    e.printStackTrace();
                }

                calendar.setTime(date);
                int year = calendar.get(Calendar.YEAR);
                int month = calendar.get(Calendar.MONTH);
                int day = calendar.get(Calendar.DAY_OF_MONTH);
                DatePickerDialog datedialog = new DatePickerDialog(getActivity(), DatePickerDialog.THEME_HOLO_LIGHT, mydatesetlistener, year, month, day);
                datedialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
                datedialog.show();
            }
        } else if (view.getId() == R.id.butt_previous) {

            Calendar calendar = Calendar.getInstance();

            SimpleDateFormat fr = new SimpleDateFormat("dd-MM-yyyy", local);
            Date date = null;
            try {
                date = fr.parse(dateTime);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            calendar.setTime(date);
            // Calendar.add carries across month and year ends, so one day before the 1st becomes
            // the last day of the previous month.
            calendar.add(Calendar.DAY_OF_MONTH, -1);
            setdate(calendar);


        } else if (view.getId() == R.id.butt_next) {
            Calendar calendar = Calendar.getInstance();

            SimpleDateFormat fr = new SimpleDateFormat("dd-MM-yyyy", local);
            Date date = null;
            try {
                date = fr.parse(dateTime);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            calendar.setTime(date);
            calendar.add(Calendar.DAY_OF_MONTH, 1);
            setdate(calendar);
        }
    }

    /**
     * Replaces the list adapter with a new one over the given items and hides the empty panel; the
     * caller makes the list container visible.
     */
    public void list_notification(ArrayList<Notification_value> notifications) {
        customadapter_mynotification = new Customadapter_mynotification(getContext(), notifications);
        ListView listview = (ListView) view.findViewById(R.id.list_view);
        listview.setAdapter(customadapter_mynotification);
        relative.setVisibility(View.GONE);
    }

    /**
     * Fetches one day's notifications from the server. The constructor runs on the caller's thread
     * and locks the date controls. doInBackground posts the form and parses the reply.
     * onPostExecute unlocks the controls and chooses between the list, the empty panel and the
     * database fallback. As an inner class it uses the fragment's views directly.
     */
    @SuppressLint("StaticFieldLeak")
    private class Notification extends AsyncTask<Object, Object, ArrayList<Notification_value>> {
        private String _userName;
        private String _password;
        private String _date;
        ArrayList<HashMap<String, String>> ar = new ArrayList<>();
        ArrayList<Notification_value> list = new ArrayList<>();

        private Notification(String userName, String password, String date, boolean show) {
            this._userName = userName;
            this._password = password;
            this._date = date;
            if (show) {
                relative.setVisibility(View.GONE);
                linear.setVisibility(View.GONE);
                linlaHeaderProgress.setVisibility(View.VISIBLE);
            }
            previous.setEnabled(false);
            next.setEnabled(false);
            txt_da.setEnabled(false);
            Log.v("test ", "1");
        }

        @Override
        protected ArrayList<Notification_value> doInBackground(Object... objects) {
            Log.d("linedas", this._userName + this._date);
            try {
                HttpClient httpclient = new DefaultHttpClient();
                HttpPost httppost = new HttpPost("https://school-app.example/school/mobile/mobileapp.php");
                List<NameValuePair> nameValuePairs = new ArrayList<>(4);

                nameValuePairs.add(new BasicNameValuePair("USER", this._userName));
                nameValuePairs.add(new BasicNameValuePair("PASS", this._password));
                nameValuePairs.add(new BasicNameValuePair("page", "notifications"));
                nameValuePairs.add(new BasicNameValuePair("timestamp", this._date));


                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                HttpResponse response = httpclient.execute(httppost);
                HttpEntity resEntity = response.getEntity();


                list.clear();
                if (resEntity != null) {

                    final String json = EntityUtils.toString(resEntity);
                    if (json != null) {


                        JSONObject jsonObj = new JSONObject(json);
                        // getJSONArray throws when the key is missing or not an array, which lands
                        // in the JSONException branch and a null result.
                        JSONArray arr = jsonObj.getJSONArray("notifications");
                        for (int i = 0; i < arr.length(); i++) {
                            JSONObject row = arr.getJSONObject(i);


                            // optString yields an empty string for a missing field, so a partial
                            // row still becomes an entry.
                            list.add(new Notification_value(
                                    row.optString("reason"),
                                    row.optString("noti_text"),
                                    row.optString("reason_code"),
                                    row.optString("date")));


                        }


                        return list;
                    } else {
                        return null;
                    }
                } else {
                    return null;
                }
            } catch (UnsupportedEncodingException | ClientProtocolException ignored) {
                return null;
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            } catch (JSONException e) {
                return null;
            }

        }


        /**
         * Runs on the UI thread, so the views can be changed here.
         */
        protected void onPostExecute(final ArrayList<Notification_value> result) {
            previous.setEnabled(true);
            next.setEnabled(true);
            txt_da.setEnabled(true);
            linlaHeaderProgress.setVisibility(View.GONE);
            if (result != null) {

                if (result.size() > 0) {
                    Insert_Notification db_n = new Insert_Notification(getContext());
                    try {
                        // Stored under the shown date text, which is what Notifiction_from_DB
                        // queries by when listing offline.
                        db_n.insert(result, txt.getText().toString(), date_today);

                    } catch (Exception e1) {
                        // not stored: the list is still shown
                        e1.printStackTrace();
                    }

                    list_notification(result);
                    linear.setVisibility(View.VISIBLE);
                } else {
                    relative.setVisibility(View.VISIBLE);
                    linear.setVisibility(View.GONE);
                }
            } else {
                // a failed request shows the day as stored
                Notifiction_from_DB();
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Unregistered before the base call, matching the registration in onCreateView.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mReceiver);
        super.onDestroyView();
    }

}
