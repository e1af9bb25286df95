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
import com.school.pits_jaww.pitschool.Preferences;
import com.school.pits_jaww.pitschool.R;
import com.school.pits_jaww.pitschool.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A child's week of bus times (extras id and name), from the server.
 */
public class Schedule_activity extends AppCompatActivity {
    private String stdid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Config.getInstance(this).setAppLocale();
        setContentView(R.layout.schedule);
        getSupportActionBar().setTitle(Html.fromHtml("<font color=\"black\">" + getString(R.string.schedule) + "</font>"));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        stdid = getIntent().getStringExtra("id");
        ((TextView) findViewById(R.id.student_name)).setText(getIntent().getStringExtra("name"));
        if (Utils.isOnline(this)) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            new Get_Schedule(prefs.getString("userName", ""), prefs.getString("password", "")).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            Utils.show_custom_msg(this, this, getString(R.string.str8));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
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
            findViewById(R.id.linlaHeaderProgress).setVisibility(View.VISIBLE);
        }

        @Override
        protected ArrayList<String> doInBackground(Object... objects) {
            try {
                HttpClient httpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost(Preferences.URL_ALL + "/mobileapp.php");
                List<NameValuePair> nameValuePairs = new ArrayList<>(4);
                nameValuePairs.add(new BasicNameValuePair("USER", _userName));
                nameValuePairs.add(new BasicNameValuePair("PASS", _password));
                nameValuePairs.add(new BasicNameValuePair("page", "schedule"));
                nameValuePairs.add(new BasicNameValuePair("stdid", stdid));
                httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                HttpEntity entity = httpClient.execute(httpPost).getEntity();
                if (entity == null)
                    return null;
                JSONArray days = new JSONObject(EntityUtils.toString(entity)).getJSONArray("schedule");
                ArrayList<String> rows = new ArrayList<>();
                for (int i = 0; i < days.length(); i++) {
                    JSONObject day = days.getJSONObject(i);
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
            findViewById(R.id.linlaHeaderProgress).setVisibility(View.GONE);
            if (rows == null) {
                Utils.show_custom_msg(Schedule_activity.this, Schedule_activity.this, getString(R.string.str5));
                return;
            }
            ((ListView) findViewById(R.id.list_view)).setAdapter(new ArrayAdapter<>(Schedule_activity.this, R.layout.item, rows));
        }
    }
}
