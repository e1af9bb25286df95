/*
 * Shows a student's absence records as colored marks on a calendar and opens Edite_abs for a
 * tapped day. get_inform posts the credentials and student id through Get_Student_Inform. The
 * parsed Inform_vlaue list then replaces the static final_list_value_inform and is redrawn as
 * calendar events. A tapped day becomes midnight GMT in milliseconds (time_s), and get_event_today
 * looks for a record whose formatted date matches. A match shows its note, and tapping the note
 * opens edit mode; no match opens add mode at once. The newest instance, its progress bar,
 * calendar, credentials and record list sit in static fields so the static task and Edite_abs can
 * reach them, so declaration must run before any of them is used.
 */
package com.school.pits_jaww.pitschool.Student_Inform;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.applandeo.materialcalendarview.CalendarView;
import com.applandeo.materialcalendarview.EventDay;
import com.applandeo.materialcalendarview.exceptions.OutOfDateRangeException;
import com.school.pits_jaww.pitschool.ContextWrapper;
import com.school.pits_jaww.pitschool.R;
import com.school.pits_jaww.pitschool.Utils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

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

public class Inform extends AppCompatActivity implements View.OnClickListener {
    @SuppressLint("StaticFieldLeak")
    private static LinearLayout linlaHeaderProgress;
    private Inform_vlaue select_all_info;

    private LinearLayout event_data;
    private Locale local;
    private SharedPreferences prefs;
    @SuppressLint("StaticFieldLeak")
    private static  Inform inform;
    /**
     * Replaced as a whole after each successful load and searched by get_event_today.
     */
    private static   ArrayList<Inform_vlaue> final_list_value_inform;
    /**
     * Midnight GMT, in milliseconds, of the last tapped day. It is 0 until a day is tapped.
     */
    private Long time_s = 0L;
    @SuppressLint("StaticFieldLeak")
    private static CalendarView calendarView;
    private TextView txt_note;
    private static String username,pass,student_iid;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.inform);
        Locale lc = new Locale("en-US");
        prefs=PreferenceManager.getDefaultSharedPreferences(this);
        // A trimmed "E" preference of "0" selects Arabic. Any other value, a missing one included,
        // keeps "en-US".
        int precation_lang= prefs.getString("E","").trim().equals("0")? 0:1;
       if (precation_lang==0)
           lc= new Locale("ar");
        Locale.setDefault(lc);
        Configuration config = new Configuration();
        getSupportActionBar().setDisplayHomeAsUpEnabled((true));
        config.locale = local;
        getApplicationContext().getResources().updateConfiguration(config,
                null);
        getSupportActionBar().setTitle(Html.fromHtml("<font color=\"black\">" + getString(R.string.Absence) + "</font>"));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        declaration();
    }


    private void declaration() {
        local = new Locale("en-US");
        select_all_info=null;
        linlaHeaderProgress=  findViewById(R.id.linlaHeaderProgress);
        TextView student_name = findViewById(R.id.student_name);
        txt_note=findViewById(R.id.txt_note);
       txt_note.setOnClickListener(this);
      calendarView=findViewById(R.id.calendarView);
        event_data=findViewById(R.id.event_data);
        event_data.setVisibility(View.GONE);
        final_list_value_inform=new ArrayList<>();
        Calendar cal = Calendar.getInstance();
        // Lets Edite_abs reach this screen through getinstance() and reload it after a save. Each
        // new instance overwrites the previous one.
        Inform.inform=this;

        try {
            calendarView.setDate(cal);
        } catch (OutOfDateRangeException e) {
            e.printStackTrace();
        }
        // Formats the tapped day as dd-MM-yyyy text and parses that text back at GMT midnight.
        // This drops the time of day, so one day always gives one time_s.
        calendarView.setOnDayClickListener(eventDay -> {
        SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy", new Locale("en-US"));
         time_s=get_time_today(formatter.format(eventDay.getCalendar().getTime())) ;
            // Utils.date turns the seconds value into the same text form used to match the stored
            // records.
            get_event_today(Utils.date(String.valueOf(time_s)));
        });
        Bundle extra = getIntent().getExtras();
       // The student name is null when the intent carries no extras.
       student_name.setText(extra != null ? extra.getString("name") : null);
        if (extra != null) {
            student_iid=  extra.getString("id");
        }
       username=prefs.getString("userName","");
        pass=prefs.getString("password","");
        get_inform();

         }

    /**
     * A linear scan in which the first record whose formatted timestamp equals date wins, and
     * later records on the same day are skipped. select_all_info is reset first, so a day with no
     * record leaves it null, and that null is what add mode receives as "info".
     */
    private void get_event_today(String date) {
        select_all_info=null;
        for (int i=0;i<final_list_value_inform.size();i++){
          if (Utils.date(final_list_value_inform.get(i).getTimestamp()).equals(date)){
              select_all_info=final_list_value_inform.get(i);
              break;
          }
        }
        if (select_all_info!=null){
            event_data.setVisibility(View.VISIBLE);
            txt_note.setText(select_all_info.getNote());
        }
        else {
            event_data.setVisibility(View.GONE);
            open_adite_abs_activity("add");


        }

    }
       /**
        * time_s is sent in seconds; for example, 86400000 ms becomes "86400". This matches the
        * seconds format Edite_abs expects.
        */
       private void open_adite_abs_activity(String type){
           Intent intent = new Intent(this, Edite_abs.class);
           intent.putExtra("type",type);
           intent.putExtra("info",select_all_info);
           intent.putExtra("time_select",String.valueOf(time_s / 1000));
           intent.putExtra("stdid",student_iid);
           startActivity(intent);
       }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            // Reloads the records from the server without leaving the screen.
            case R.id.reload:
                get_inform();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
    /**
     * Returns the last instance to run declaration, or null if none has run yet.
     */
    public static Inform getinstance(){
        return inform;

    }


    /**
     * A static task that reaches the views only through the static fields. Its constructor shows
     * the static progress bar, so it must be created on the UI thread after declaration.
     */
    private static class Get_Student_Inform extends AsyncTask<Object, Object, ArrayList<Inform_vlaue>> {
        private String _userName, _password,_stdid;
        ArrayList<Inform_vlaue> list_inform = new ArrayList<>();

        Get_Student_Inform(String userName, String password,String stdid) {
            this._userName = userName;
            this._password = password;
            this._stdid=stdid;

            linlaHeaderProgress.setVisibility(View.VISIBLE);
        }

        @Override
        protected ArrayList<Inform_vlaue> doInBackground(Object... arg0) {


            try {
                HttpClient httpClient = new DefaultHttpClient();

                HttpPost httpPost = new HttpPost("https://school.example/school/mobile/mobileapp.php");

                List<NameValuePair> nameValuePairs = new ArrayList<>(4);
                nameValuePairs.add(new BasicNameValuePair("USER", _userName));
                nameValuePairs.add(new BasicNameValuePair("PASS", _password));
                nameValuePairs.add(new BasicNameValuePair("stdid", _stdid));
                nameValuePairs.add(new BasicNameValuePair("page", "student_absence"));

                // No charset is given here, so the library default is used, unlike the UTF-8 used
                // by Edite_abs.
                httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

                HttpResponse response = httpClient.execute(httpPost);
                HttpEntity entity = response.getEntity();
                String string = null;

                if (entity != null) {

                    string = EntityUtils.toString(entity);

                    if (string != null) {

                        // The reply must be a JSON object holding a "student_absence" array. A
                        // missing key or malformed text throws JSONException, which returns null.
                        JSONObject json_data = new JSONObject(string);
                        JSONArray jArray = json_data.getJSONArray("student_absence");
                        JSONObject obj;

                        for (int i = 0; i < jArray.length(); i++) {
                            obj = jArray.getJSONObject(i);
                            // optString gives "" for a missing field. set_calender_value still
                            // needs each timestamp to be a decimal number of seconds.
                            Inform_vlaue info = new Inform_vlaue(obj.optString("timestamp"),obj.optString("note"),obj.optString("type"),obj.optString("id"));
                            list_inform.add(info);
                        }
                        return list_inform;
                    }
                }
            } catch (UnsupportedEncodingException e) {
                return null;
            } catch (ClientProtocolException e) {
                return null;
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            } catch (JSONException e) {
                return null;
            }

            // Also reached when the response has no entity, which counts as a failed load.
            return null;

        }

        @Override
        protected void onPostExecute(ArrayList<Inform_vlaue> result) {

            linlaHeaderProgress.setVisibility(View.GONE);
            // A failed request (null) leaves the previous calendar events and records in place.
            // Any other result, an empty one too, replaces both.
            if (result != null) {
                set_calender_value(result);
                // The events are rebuilt from result before the list is swapped, so the calendar
                // and final_list_value_inform hold the same data once this runs.
                final_list_value_inform=result;
            }

        }
    }
   /**
    * Public, so Edite_abs can call it after a save. When offline, it shows the str8 message and
    * leaves the current data alone.
    */
   public void get_inform(){
        if (Utils.isOnline(this)) {
            new Get_Student_Inform(username, pass, student_iid).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
           Utils.show_custom_msg(this,this,getString(R.string.str8));
        }
    }
    /**
     * Converts each record's seconds to milliseconds for a Calendar. The type code picks the mark
     * color: "1" green, "2" yellow and "3" red. An unknown code leaves drawable id 0. Calling
     * setEvents replaces every earlier event.
     */
    private static void set_calender_value(ArrayList<Inform_vlaue> list){
        List<EventDay> events = new ArrayList<>();
        for (int i=0;i<list.size();i++){
            int type = 0;
            Long time=Long.parseLong(list.get(i).getTimestamp());
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(time * 1000);
            switch (list.get(i).getType()){
                case "1":
                     type=R.drawable.cir_gr;
                    break;
                case "2":
                     type=R.drawable.cir_y;
                    break;
                case  "3":
                      type=R.drawable.cir_red;
                    break;
            }


            events.add(new EventDay(calendar, type));

        }
        calendarView.setEvents(events);
    }
    /**
     * Parsing in GMT makes the result midnight UTC in milliseconds, whatever the device's time
     * zone. A parse failure is printed and returns 0.
     */
    private long get_time_today(String date){
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", local);
        sdf.setTimeZone(TimeZone.getTimeZone("GMT"));

        Date d = null;
        try {
            d = sdf.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        long mTime = 0;
        if (d != null) {
            mTime = d.getTime();
        }
        return mTime;
    }

    @Override
    public void onClick(View view) {
     // The note is only visible after get_event_today finds a record, so edit mode always receives
     // a non-null select_all_info.
     if (view.getId()==R.id.txt_note)
            open_adite_abs_activity("edit");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.reload_menu, menu);
        return true;
    }

    /**
     * Picks the locale before onCreate runs. "1" and any unmatched value give "en-US", while "0"
     * gives Arabic. ContextWrapper.wrap applies the chosen locale to the base context.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        Locale localeFr = new Locale("en-US");
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(newBase);
        String lang= prefs.getString("E","");
        if(lang.trim().equals("1"))
            localeFr = new Locale("en-US");
        else if(lang.trim().equals("0"))
            localeFr = new Locale("ar");
        super.attachBaseContext(ContextWrapper.wrap(newBase, localeFr));

    }
}
