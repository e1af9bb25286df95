/*
 * Shows one student's pickup and drop-off addresses and times for a chosen day. When
 * Utils.isOnline reports true the data is fetched from the server, and otherwise it is read from
 * the local Insert_attendance store. onCreate reads the student from the intent, sets the date
 * label to today and starts the first load. The date picker and the next and previous buttons all
 * go through setdate, which rewrites the label and reloads. The label text is the shared state:
 * the store lookup, the network task and the insert all read the date from it, so it must be set
 * before a load starts.
 */
package com.school.pits_jaww.pitschool;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.school.pits_jaww.pitschool.Database.Insert_attendance;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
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

public class Attendance extends AppCompatActivity implements View.OnClickListener{
    /**
     * Hands the picked date to setdate. It is built in onCreate, and the picker dialogs in onClick
     * pass it in.
     */
    private DatePickerDialog.OnDateSetListener mydatesetlistener ;
    private Button next ;
    private Button previous ;
    private  TextView txt ;
    /**
     * Snapshot of the date label taken at the start of each onClick and parsed there, both for the
     * picker's start date and for next/previous stepping.
     */
    private String datee ;
    private String name_student ;
    private TextView student_name ;
    private TextView rfid ;
    private String  student_iid ;
    /**
     * Today as dd-MM-yyyy, fixed when onCreate runs. setdate compares the label with it so that
     * today is always refetched, and the store receives it with each insert.
     */
    private String date_today ;
    /**
     * Locale given to every dd-MM-yyyy formatter in this class, so their parsing does not depend
     * on the default locale changed in onCreate.
     */
    Locale local = new Locale("en-US");

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {






        super.onCreate(savedInstanceState);
        setContentView(R.layout.attendance);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // An "E" value of "0" selects Arabic. "1", an empty string or any other value keeps the
        // en-US locale object created just below.
        String language = prefs.getString("E", "");


        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Locale locale;
        locale = new Locale("en-US");
        if (language.trim().equals("0")) {
            locale = new Locale("ar");
        } else if (language.trim().equals("1")) {
            locale = new Locale("en-US");

        }

        // Sets the process default and updates the application resources, so strings fetched
        // afterwards, such as the title below, use the chosen language.
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
            getApplicationContext().getResources().updateConfiguration(config, null);

        getSupportActionBar().setTitle(Html.fromHtml("<font color=\"black\">" + getString(R.string.attendance) + "</font>"));


        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        next = (Button) findViewById(R.id.butt_next);
        previous = (Button) findViewById(R.id.butt_previous);

        txt = (TextView) findViewById(R.id.txt_date);
        student_name = (TextView) findViewById(R.id.text_student_name);
        rfid = (TextView) findViewById(R.id.txt_rfid);




        final SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy",local);
        date_today = sdf.format(new Date());
        txt.setText(date_today);



        // The id from the extras is the key for both the server request and the store lookup; the
        // name is only displayed.
        Bundle extras = getIntent().getExtras();
        if(extras !=null)
        {
            name_student = extras.getString("name");
            student_iid = extras.getString("id");

        }

        student_name.setText(name_student);
        rfid.setText(student_iid);
        txt.setOnClickListener(this);
        next.setOnClickListener(this);
        previous.setOnClickListener(this);
        // DatePicker months are zero-based, as GregorianCalendar expects, so the values pass
        // straight through: picking 5 March 2020 gives (2020, 2, 5).
        mydatesetlistener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int i, int i1, int i2) {

                setdate(new
                        GregorianCalendar(i,i1 ,i2));

            }
        };



        SharedPreferences prefs_connection = PreferenceManager.getDefaultSharedPreferences(Attendance.this);
        String userName = prefs_connection.getString("userName", "");
        String password = prefs_connection.getString("password", "");
        // Parsed as GMT, as setdate does, so the timestamp sent is midnight UTC of today, in
        // seconds.
        DateFormat f = new SimpleDateFormat("dd-MM-yyyy",local);
        f.setTimeZone(TimeZone.getTimeZone("GMT"));
        Date d = null;
        try {
            d = f.parse(date_today);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Stays 0 if parsing failed; otherwise it is whole seconds. For example, 01-01-2020 in GMT
        // gives 1577836800000 ms, which becomes 1577836800.
        long finald = 0;
        if (d != null) {
            finald = d.getTime() / 1000;
        }
        // Online, only the server task runs, and it both stores and shows what it receives.
        // Offline, the store is read and shown, or the fields are blanked.
        if(Utils.isOnline(getApplicationContext())) {

            new attendance_stu(userName, password, String.valueOf(finald), student_iid).execute();

        }


        else {

           Attendance_from_DB();

        }






    }
    /**
     * The action bar Up arrow simply finishes this activity.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                this.finish();

                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
    /**
     * A date later than now only disables next and returns, leaving the label and the data as they
     * were. Today passes, because its midnight is not after now, but tomorrow's midnight is. Any
     * other date re-enables next, is written to the label and is reloaded.
     */
    private void setdate(Calendar calender){
        final SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy",local);
        if(calender.getTime().after(new Date())){
           next.setEnabled(false);
            return;
        }
        else{

            next.setEnabled(true);

        }
        TextView textView = (TextView) findViewById(R.id.txt_date);
        textView.setText(sdf.format(calender.getTime()));
        SharedPreferences prefs_connection = PreferenceManager.getDefaultSharedPreferences(Attendance.this);
        String userName = prefs_connection.getString("userName", "");
        String password = prefs_connection.getString("password", "");
        // Parses the label back in GMT, as onCreate does, so a given day always maps to the same
        // timestamp.
        SimpleDateFormat f = new SimpleDateFormat("dd-MM-yyyy",local);
        f.setTimeZone(TimeZone.getTimeZone("GMT"));
        Date d = null;
        try {
            d = f.parse(textView.getText().toString());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        long finald = 0;
        if (d != null) {
            finald = d.getTime() / 1000;
        }


        if(Utils.isOnline(getApplicationContext())) {
            // Load from the server when nothing is stored locally or the date is today
            if(!Attendance_from_DB() || date_today.equals(txt.getText().toString()) ) {

                // The task replaces the shown values only when it returns a non-empty list.
                new attendance_stu(userName, password, String.valueOf(finald), student_iid).execute();
            }




        }else {
            Attendance_from_DB();
            }


    }
    /**
     * Looks up the store by the label's date and the student id. A non-empty list is shown and
     * true is returned. An empty list blanks the eight fields and returns false, which setdate
     * uses to decide whether to fetch.
     */
    private boolean Attendance_from_DB(){
        Insert_attendance attendance_db = new Insert_attendance(getApplicationContext());
        ArrayList<String> att_DB = new ArrayList<>();
        att_DB = attendance_db.All_Attendance(txt.getText().toString(),student_iid);
        if(att_DB.size() != 0){
            show_data(att_DB);
            return true;
        }else
        {
            no_data2();
            return  false;
        }


    }

    @Override
    public void onClick(View v) {
        // Read before branching: every branch starts from the date currently shown.
        datee =  txt.getText().toString();

       if (v.getId() == R.id.txt_date)
        {


           Calendar cal = Calendar.getInstance();

           // An empty label starts the picker on the current date; otherwise it starts on the
           // label's date.
           if(datee.equals("")){
           int year = cal.get(Calendar.YEAR);
           int month = cal.get(Calendar.MONTH);
           int day = cal.get(Calendar.DAY_OF_MONTH);



           DatePickerDialog dialog = new DatePickerDialog(
                   Attendance.this,
                   AlertDialog.THEME_HOLO_LIGHT,
                   mydatesetlistener,
                   year, month, day);
           dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

               dialog.show();}
           else
           {

               // No time zone is set here, so the text is parsed in the device zone, and the
               // Calendar fields read back give the same day as the label.
               DateFormat f = new SimpleDateFormat("dd-MM-yyyy",local);
               Date d = null;
               try {
                   d = f.parse(datee);
               } catch (ParseException e) {
                   e.printStackTrace();
               }

               cal.setTime(d);

               int year = cal.get(Calendar.YEAR);
               int month = cal.get(Calendar.MONTH);
               int day = cal.get(Calendar.DAY_OF_MONTH);



               DatePickerDialog dialog = new DatePickerDialog(
                       Attendance.this,
                       AlertDialog.THEME_HOLO_LIGHT,
                       mydatesetlistener,
                       year, month, day);
               dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

               dialog.show();



           }




       }


       else   if(v.getId()==R.id.butt_next){





                Calendar c = Calendar.getInstance();
               DateFormat f = new SimpleDateFormat("dd-MM-yyyy",local);
               Date d = null;
               try {
                   d = f.parse(datee);
               } catch (ParseException e) {
                   e.printStackTrace();
               }

               c.setTime(d);
               // add rolls over month and year: 31-12-2019 becomes 01-01-2020.
               c.add(Calendar.DAY_OF_MONTH, 1);

            setdate(c);



        }
       else   if(v.getId()==R.id.butt_previous){


               Calendar c = Calendar.getInstance();

               DateFormat f = new SimpleDateFormat("dd-MM-yyyy",local);
               Date d = null;
               try {
                   d = f.parse(datee);
               } catch (ParseException e) {
                   e.printStackTrace();
               }

               c.setTime(d);
               // Moving back rolls over in the same way: 01-03-2020 becomes 29-02-2020, since 2020
               // is a leap year.
               c.add(Calendar.DAY_OF_MONTH, -1);
           setdate(c);


       }
    }


    /**
     * Posts a form request for one day and flattens the reply into a list of nine strings per
     * record. The constructor and onPostExecute run on the UI thread; doInBackground does the
     * network and JSON work.
     */
    private class attendance_stu extends AsyncTask<Object, Object, ArrayList<String>> {

        /**
         * Field initializers run when the task is constructed, on the UI thread, so the progress
         * header is found before the constructor body shows it.
         */
        LinearLayout linla2 = (LinearLayout) findViewById(R.id.linlaHeaderProgress);
        private String _userName;
        private String _password;
        private String _iid;
        private String _date;
        ArrayList<String> att = new ArrayList<>();


        /**
         * Locks previous, next and the date label and shows the progress header before the request
         * starts. onPostExecute undoes all four whatever the result, so a new request cannot start
         * while one is pending.
         */
        private attendance_stu(String userName, String password, String date, String iid) {
            _userName = userName;
            _password = password;
            _date = date;
            _iid = iid;
            previous.setEnabled(false);
            next.setEnabled(false);
            linla2.setVisibility(View.VISIBLE);
            txt.setEnabled(false);
        }




        @Override
        protected ArrayList<String> doInBackground(Object... params) {

            try {
                HttpClient httpclient = new DefaultHttpClient();
                HttpPost httppost = new HttpPost("https://tracking.example/school/mobile/mobileapp.php");

                List<NameValuePair> keyValuePairs = new ArrayList<NameValuePair>(5);
                keyValuePairs.add(new BasicNameValuePair("USER", this._userName));
                keyValuePairs.add(new BasicNameValuePair("PASS", this._password));
                keyValuePairs.add(new BasicNameValuePair("page", "attendance"));
                keyValuePairs.add(new BasicNameValuePair("timestamp", this._date));
                keyValuePairs.add(new BasicNameValuePair("stid", this._iid));

                httppost.setEntity(new UrlEncodedFormEntity(keyValuePairs));
                HttpResponse response = httpclient.execute(httppost);
                HttpEntity entity = response.getEntity();
                if (null != entity) {
                    String strResult = EntityUtils.toString(entity);
                    // An empty "attendance" array returns an empty list, which onPostExecute
                    // ignores.
                    if (!(null == strResult)) {
                        JSONObject jsonObj = new JSONObject(strResult);
                        JSONArray arr = jsonObj.getJSONArray("attendance");

                        for (int i = 0; i < arr.length(); i++) {
                            JSONObject jsonObject = arr.getJSONObject(i);
                            // optString yields "" for a missing key, so every record adds exactly
                            // nine entries in this order.
                            att.add(jsonObject.optString("MPickupAdd"));
                            att.add(jsonObject.optString("MDropOAdd"));
                            att.add(jsonObject.optString("EPickupAdd"));
                            att.add(jsonObject.optString("EDropOAdd"));
                            att.add(jsonObject.optString("MPickupT"));
                            att.add(jsonObject.optString("MDropOT"));
                            att.add(jsonObject.optString("EPickupT"));
                            att.add(jsonObject.optString("EDropOT"));
                            // The ninth entry is the student id, so two records give 18 strings,
                            // of which show_data reads only indices 0 to 7 (the first record).
                            att.add(_iid);

                        }
                        return att;


                    }
                }
            } catch (UnsupportedEncodingException e) {
                return null;
            } catch (ClientProtocolException e) {
                return null;
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                return null;
            }
            return null;


        }

        @Override
        protected void onPostExecute(ArrayList<String> att_results) {

            // On null or an empty list, whatever Attendance_from_DB put on screen stays there.
            if (att_results != null && !att_results.isEmpty() ) {
                Insert_attendance attendance_db = new Insert_attendance(getApplicationContext());
                try {
                    // Stored under the label's date, which is still the requested day because the
                    // label is locked while the task runs.
                    attendance_db.insert(att_results, txt.getText().toString(), date_today);
                }catch (Exception e){
                    // not stored: the day is still shown and the screen unlocked
                    e.printStackTrace();
                }
                show_data(att_results);
            }
            previous.setEnabled(true);
            next.setEnabled(true);
            linla2.setVisibility(View.GONE);
            txt.setEnabled(true);








        }
    }
    /**
     * Maps indices 0 to 3 to the four address views and 4 to 7 to the four time views. The list
     * needs at least eight entries, in the order doInBackground builds them.
     */
    private void show_data(ArrayList<String> att_results){
        TextView textView1 = (TextView) findViewById(R.id.address1);
        textView1.setText(att_results.get(0));
        TextView textView2 = (TextView) findViewById(R.id.address2);
        textView2.setText(att_results.get(1));
        TextView textView3 = (TextView) findViewById(R.id.address3);
        textView3.setText(att_results.get(2));
        TextView textView4 = (TextView) findViewById(R.id.address4);
        textView4.setText(att_results.get(3));
        TextView textView5 = (TextView) findViewById(R.id.time1);
        textView5.setText(att_results.get(4));
        TextView textView6 = (TextView) findViewById(R.id.time2);
        textView6.setText(att_results.get(5));
        TextView textView7 = (TextView) findViewById(R.id.time3);
        textView7.setText(att_results.get(6));
        TextView textView8 = (TextView) findViewById(R.id.time4);
        textView8.setText(att_results.get(7));
    }
    /**
     * Blanks the same eight views that show_data fills.
     */
    private void no_data2(){




        TextView textView11 = (TextView) findViewById(R.id.address1);
        textView11.setText("");
        TextView textView12 = (TextView) findViewById(R.id.address2);
        textView12.setText("");
        TextView textView13 = (TextView) findViewById(R.id.address3);
        textView13.setText("");
        TextView textView14 = (TextView) findViewById(R.id.address4);
        textView14.setText("");
        TextView textView15 = (TextView) findViewById(R.id.time1);
        textView15.setText("");
        TextView textView16 = (TextView) findViewById(R.id.time2);
        textView16.setText("");
        TextView textView17 = (TextView) findViewById(R.id.time3);
        textView17.setText("");
        TextView textView18 = (TextView) findViewById(R.id.time4);
        textView18.setText("");
    }
    /**
     * Runs before onCreate and wraps the base context with the locale chosen from "E" ("0" gives
     * Arabic, anything else en-US). This activity's resources therefore use it from the start,
     * while onCreate repeats the choice for the application resources.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        Locale newLocale;
        newLocale = new Locale("en-US");

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(newBase);
        String language = prefs.getString("E", "");

        if (language.trim().equals("1")) {
            newLocale = new Locale("en-US");
        } else if (language.trim().equals("0")) {
            newLocale = new Locale("ar");

        }
        super.attachBaseContext(ContextWrapper.wrap(newBase, newLocale));
    }
}
