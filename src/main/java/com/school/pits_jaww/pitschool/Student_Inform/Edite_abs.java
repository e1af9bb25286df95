/*
 * Lets the user add, change or delete one absence record for a student on a chosen day. The intent
 * extras "type", "time_select" and "stdid", plus a serialized Inform_vlaue in edit mode, set the
 * starting note and radio choice. The saved user name and password from default preferences go
 * with every request. The send and delete buttons post form fields through Send_Abs on the thread
 * pool. On a reply read as success, it asks the shared Inform instance to reload and then closes.
 * The buttons are enabled only when compare_date reports the chosen day as today or later.
 */
package com.school.pits_jaww.pitschool.Student_Inform;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.InputFilter;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.school.pits_jaww.pitschool.Config;
import com.school.pits_jaww.pitschool.R;
import com.school.pits_jaww.pitschool.Utils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class Edite_abs extends AppCompatActivity implements View.OnClickListener {
    private SharedPreferences prefs;
    private LinearLayout linlaHeaderProgress;
    /**
     * time_select holds Unix seconds as text and is passed unchanged to Utils.date and to the
     * server. id_update is set only in edit mode.
     */
    private String  time_select,stdid,name,pass,type,id_update;
    private RadioGroup radioGroup;
    private EditText edi_note;
    private Inform_vlaue inform_vlaue;
    private Locale local;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Config.getInstance(this).setAppLocale();
        setContentView(R.layout.edite_abs);
        prefs= PreferenceManager.getDefaultSharedPreferences(this);
        getSupportActionBar().setTitle(Html.fromHtml("<font color=\"black\">" + getString(R.string.edit) + "</font>"));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        declaration();

    }

    private void declaration() {
        local = new Locale("en-US");
        linlaHeaderProgress= findViewById(R.id.linlaHeaderProgress);
        TextView txt_date= findViewById(R.id.txt_date);
       radioGroup=findViewById(R.id.radioGroup);
       edi_note=findViewById(R.id.edi_note);
       InputFilter filter = Utils.txt_filter();
        // After Utils.txt_filter is applied, the note is also capped at 100 characters.
        edi_note.setFilters(new InputFilter[]{filter, new InputFilter.LengthFilter(100)});
        Button btn_send=findViewById(R.id.btn_send);
        btn_send.setOnClickListener(this);
        Button btn_deleteb=findViewById(R.id.btn_delete);
        btn_deleteb.setOnClickListener(this);
       name=prefs.getString("userName","");
       pass=prefs.getString("password","");
       type=getIntent().getStringExtra("type");
       time_select=getIntent().getStringExtra("time_select");
       stdid=getIntent().getStringExtra("stdid");

        // The "type" extra must be present, because a missing one throws NullPointerException
        // here. Any value other than "edit" takes the add path, which dims the delete button and
        // preselects morning.
        if (type.equals("edit")){
            inform_vlaue= (Inform_vlaue) getIntent().getSerializableExtra("info");
           id_update=inform_vlaue.getId();
            set_send_delete_but(true,1.0f,btn_deleteb);
           set_data();
        }

       else {
           set_send_delete_but(false,0.5f,btn_deleteb);
            radioGroup.check(R.id.morning);
        }
       txt_date.setText(String.format("%s %s",getString(R.string.str9), Utils.date(time_select)));
        // Logs today's date in the same text form used below; it changes no state.
        Calendar nowd = Calendar.getInstance();
        long timeStampd = nowd.getTimeInMillis() / 1000;
        Log.d("TAG", "declaration: "+Utils.date(String.valueOf(timeStampd)));
        // only today or a later day may be changed
        int comp=compare_date();
        // Date.compareTo returns 0 for the same instant and 1 when the chosen day is later. A past
        // day, or the -1 from a failed parse, dims both buttons.
        if (comp==0 || comp==1){
            if (type.equals("edit"))
                set_send_delete_but(true,1.0f,btn_deleteb);
            set_send_delete_but(true,1.0f,btn_send);
        }else {
            set_send_delete_but(false,0.5f,btn_deleteb);
            set_send_delete_but(false,0.5f,btn_send);
        }
    }
    /**
     * Both times go through Utils.date and back through Utils.from_sting_to_date, so anything that
     * text form drops (such as the time of day) does not affect the comparison. If either parse
     * gives null, the result is -1, which the caller treats as a past day.
     */
    private int compare_date(){
        Calendar nowd = Calendar.getInstance();
        long timeStampd = nowd.getTimeInMillis() / 1000;
        String dateTime = Utils.date(String.valueOf(timeStampd));
        String dateTime2 = Utils.date(time_select);
        Date date1 = Utils.from_sting_to_date(dateTime);
        Date date2 = Utils.from_sting_to_date(dateTime2);
        if (date1 != null && date2 != null) {

            return date2.compareTo(date1);
        } else return -1;
    }

    /**
     * Enables or disables the view and dims it to the given alpha (0.5 when off). The parameter
     * "type" hides the field of the same name.
     */
    private void set_send_delete_but(boolean type,float a,View v){
        v.setEnabled(type);
        v.setAlpha(a);
    }
    /**
     * Maps the server's type codes to radio buttons: "1" is morning, "2" is evening and "3" is
     * full day.
     */
    private void set_data() {
        edi_note.setText(inform_vlaue.getNote());
        int id=0;
        switch (inform_vlaue.getType()){
            case "1":
                id=R.id.morning;
                break;
            case "2":
                id=R.id.evening;
                break;
            case "3":
                id=R.id.FullDay;
                break;
        }
        radioGroup.check(id);
    }

    @Override
    public void onClick(View view) {
        // An edit sends the existing record id. An add sends id "0", which is what this code sends
        // when no record exists yet.
        if (view.getId()==R.id.btn_send){
            if (type.equals("edit"))
                send_to_php("edit",id_update);
            else
                send_to_php("add","0");
        }
        // In add mode id_update stays null, but the delete button is disabled there, so this
        // branch is reached only while editing.
        if (view.getId()==R.id.btn_delete)
            send_to_php("delete",id_update);

    }
    /**
     * Works only when Utils.isOnline reports a connection; otherwise it shows the str8 message. A
     * note is required for every action, deletion included. An empty note marks the field with an
     * error and sends nothing.
     */
    private void send_to_php(String status,String id){
        if (Utils.isOnline(getApplicationContext())){
            String notes=edi_note.getText().toString();
            if (notes.isEmpty()){
                edi_note.setError("");
            }else
                new Send_Abs(name,pass,stdid,get_absence_type(),notes,time_select,status,id).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        }else
            show_toast(getString(R.string.str8));
    }
    /**
     * The reverse of the mapping in set_data. It returns "0" when no radio button is checked.
     */
    private String get_absence_type(){
        String t="0";
        switch (radioGroup.getCheckedRadioButtonId()) {
            case R.id.morning:
                t= "1";
                break;
            case R.id.evening:
                t= "2";
                break;
            case R.id.FullDay:
                t= "3";
                break;
        }
        return t;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
    private void show_toast(String message){
        Utils.show_custom_msg(this,this,message);
    }


    /**
     * A non-static inner task, so it can use the activity's views and finish(). The constructor
     * shows the progress bar, so the task must be built on the UI thread.
     */
    @SuppressLint("StaticFieldLeak")
    private class Send_Abs extends AsyncTask<Object, Object, String> {
        private String _userName, _password,_studentid,absence_type,notes,time,status,id;
        private Send_Abs(String userName, String password,String stdid,String absence_type,String notes,String time
                ,String status,String id) {
            this._userName = userName;
            this._password = password;
            this.absence_type=absence_type;
            this.notes=notes;
            this.time=time;
            this.status=status;
            this.id=id;
            _studentid=stdid;

            linlaHeaderProgress.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(Object... arg0) {


            try {
                HttpClient httpClient = new DefaultHttpClient();

                HttpPost httpPost = new HttpPost("https://school.example/school/mobile/mobileapp.php");

                List<NameValuePair> nameValuePairs = new ArrayList<>(6);
                nameValuePairs.add(new BasicNameValuePair("USER", _userName));
                nameValuePairs.add(new BasicNameValuePair("PASS", _password));
                nameValuePairs.add(new BasicNameValuePair("stdid", _studentid));
                nameValuePairs.add(new BasicNameValuePair("absence_type", absence_type));
                nameValuePairs.add(new BasicNameValuePair("notes", notes));
                nameValuePairs.add(new BasicNameValuePair("time", time));
                nameValuePairs.add(new BasicNameValuePair("status", status));
                nameValuePairs.add(new BasicNameValuePair("id", id));
                // The "page" field picks the server-side handler, and "status" is one of add, edit
                // or delete.
                nameValuePairs.add(new BasicNameValuePair("page", "inform_absence"));

                // The form is encoded as UTF-8, so notes in non-Latin scripts are sent intact.
                httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));

                HttpResponse response = httpClient.execute(httpPost);
                HttpEntity entity = response.getEntity();
                String string = null;

                if (entity != null) {

                    string = EntityUtils.toString(entity);

                    if (string != null) {
                        // The reply is reduced to one flag. If the body contains the character '0'
                        // anywhere, the result is "0"; otherwise it is "1". For example, "1"
                        // becomes "1", while "10" becomes "0".
                        if (string.contains("0"))
                            return "0";
                        else
                            return "1";
                    }
                }
            } catch (UnsupportedEncodingException e) {
                // Every failure, including a reply with no entity, comes back as null, and
                // onPostExecute shows the same error message for it as for a "0" reply.
                return null;
            } catch (ClientProtocolException e) {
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
        protected void onPostExecute(String result) {

            // Runs on the UI thread. Only a "1" result triggers the reload of the calendar screen
            // through its static instance, followed by finish(). Both "0" and null show the str5
            // message and leave the screen open.
            linlaHeaderProgress.setVisibility(View.GONE);
            if (result != null) {
                if (result.contains("1")) {
                    // Inform.getinstance() returns the last Inform to run declaration, which is
                    // the screen that opened this one.
                    Inform.getinstance().get_inform();
                    finish();
                }

                else{
                    show_toast(getString(R.string.str5));
                }
            }
            else {
                show_toast(getString(R.string.str5));
            }

        }



    }

}
