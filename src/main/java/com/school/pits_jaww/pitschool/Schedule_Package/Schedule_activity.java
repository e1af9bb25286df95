/*
 * Lists one child's weekly bus times. onCreate applies the language and shows the name from extra
 * "name". When online, it runs Get_Schedule with the stored credentials and the child id from
 * extra "id". The task posts page "schedule" with stdid, builds one text row per day and puts the
 * rows in the list.
 */
package com.school.pits_jaww.pitschool.Schedule_Package;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.school.pits_jaww.pitschool.Config;
import com.school.pits_jaww.pitschool.R;
import com.school.pits_jaww.pitschool.Utils;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A child's week of bus times (extras id and name), from the server.
 */
public class Schedule_activity extends AppCompatActivity {
    /**
     * The child id is read by the background task, so it must be set before the task starts.
     */
    private String stdid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Config.getInstance(this).setAppLocale();
        setContentView(R.layout.schedule);
        // The title is wrapped in a font tag so the action bar shows it in black.
        getSupportActionBar().setTitle(Html.fromHtml("<font color=\"black\">" + getString(R.string.schedule) + "</font>"));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        stdid = getIntent().getStringExtra("id");
        ((TextView) findViewById(R.id.student_name)).setText(getIntent().getStringExtra("name"));
        if (Utils.isOnline(this)) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            new Get_Schedule(prefs.getString("userName", ""), prefs.getString("password", "")).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            // Offline there is no retry: the screen stays empty and shows only the message.
            Utils.show_custom_msg(this, this, getString(R.string.str8));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes this activity rather than navigating to a parent.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @SuppressLint("StaticFieldLeak")
    private class Get_Schedule extends AsyncTask<Object, Object, ArrayList<String>> {
        private String _userName, _password;

        private Get_Schedule(String userName, String password) {
            _userName = userName;
            _password = password;
            // Shown here, on the UI thread, before the request begins.
            findViewById(R.id.linlaHeaderProgress).setVisibility(View.VISIBLE);
        }

        @Override
        protected ArrayList<String> doInBackground(Object... objects) {
            try {
                String answer = Utils.post_page(_userName, _password, "schedule", new BasicNameValuePair("stdid", stdid));
                if (answer == null)
                    return null;
                JSONArray days = new JSONObject(answer).getJSONArray("schedule");
                ArrayList<String> rows = new ArrayList<>();
                for (int i = 0; i < days.length(); i++) {
                    JSONObject day = days.getJSONObject(i);
                    // Each day becomes two lines: day "Sunday", morning "07:00" and evening
                    // "14:30" give "Sunday", then the localized morning label with 07:00 and the
                    // evening label with 14:30; missing fields show as empty text.
                    rows.add(String.format("%s\n%s %s   %s %s", day.optString("day"), getString(R.string.morning),
                            day.optString("morning_time"), getString(R.string.Evening), day.optString("evening_time")));
                }
                return rows;
            } catch (IOException | JSONException e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(ArrayList<String> rows) {
            // The progress bar is hidden in both outcomes, before the result is checked.
            findViewById(R.id.linlaHeaderProgress).setVisibility(View.GONE);
            // Null covers a network error, a null reply and malformed JSON alike, and all show the
            // same message.
            if (rows == null) {
                Utils.show_custom_msg(Schedule_activity.this, Schedule_activity.this, getString(R.string.str5));
                return;
            }
            ((ListView) findViewById(R.id.list_view)).setAdapter(new ArrayAdapter<>(Schedule_activity.this, R.layout.item, rows));
        }
    }
}
