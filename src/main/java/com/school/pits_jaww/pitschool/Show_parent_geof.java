/*
 * Lists the child locations for the stored login and hands the chosen row to Google_map, either to
 * show it or to update it, instead of editing values on this screen. onCreate starts Show_geofs
 * when online; it posts page Loc_children and turns the Loc_children JSON array into Geof_parent
 * rows shown through a Cust_geof_list adapter. A row click enables both buttons and keeps the
 * row's lon and lat and the whole Geof_parent in fields. onClick then either asks Google_map to
 * show that location with the row's name or passes the row to update_location, closing the screen
 * in both cases.
 */
package com.school.pits_jaww.pitschool;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.school.pits_jaww.pitschool.listview.Cust_geof_list;
import com.school.pits_jaww.pitschool.listview.Geof_parent;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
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

public class Show_parent_geof extends Activity implements View.OnClickListener {


    private Cust_geof_list adapter;

    private Button butt_show;
    private Button butt_setLoc;


    private LinearLayout linlaHeaderProgress;

    private String lon;
    private String lat;
    private ListView listView;
    private ArrayList<Geof_parent> arraylist = new ArrayList<>();
    /**
     * The tapped row itself, kept so the map calls get its name and full data; it is null until a
     * row is clicked.
     */
    private Geof_parent select_cell;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.parent_geof);

        linlaHeaderProgress = findViewById(R.id.linlaHeaderProgress);
        butt_show = findViewById(R.id.butt_show);
        butt_show.setOnClickListener(this);
        // Both actions stay disabled until a row click has set lon, lat and select_cell.
        butt_show.setEnabled(false);
        butt_show.setBackgroundColor(Color.parseColor("#CAC9CE"));


        butt_setLoc = findViewById(R.id.butt_setLoc);
        butt_setLoc.setOnClickListener(this);
        butt_setLoc.setEnabled(false);
        butt_setLoc.setBackgroundColor(Color.parseColor("#CAC9CE"));

        Button but_back = findViewById(R.id.but_back);
        but_back.setOnClickListener(this);
        listView = findViewById(R.id.list_item);


        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Missing preferences give empty strings, which are still posted.
        String name = prefs.getString("userName", "");
        String pass = prefs.getString("password", "");

        // When offline nothing is requested and no progress is shown.
        if (Utils.isOnline(getApplicationContext())) {

            Show_geofs geofs = new Show_geofs(name, pass);
            geofs.execute();
        }

        listView.setOnItemClickListener((parent, view, position, id) -> {

            butt_show.setEnabled(true);
            butt_show.setBackgroundColor(getResources().getColor(R.color.colorPrimary));


            butt_setLoc.setEnabled(true);
            butt_setLoc.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            lon = adapter.get_lon(position);
            lat = adapter.get_lat(position);
            // The whole row object is kept, so later actions see every field of the tapped row,
            // not just its coordinates.
            select_cell = adapter.getItem(position);


        });


    }

    //---------------------------------------
    // Manage on Click events
    //---------------------------------------
    @Override
    public void onClick(View v) {

        // Passes the tapped row to Google_map.update_location with the fixed argument "2" and
        // closes the screen; this button makes no server request here.
        if (v.getId() == (R.id.butt_setLoc)) {

            Google_map.getGoogle_map().update_location(select_cell, "2");
            finish();
        }

        if (v.getId() == (R.id.but_back))
            finish();


        if (v.getId() == (R.id.butt_show)) {
            // A lat or lon of three characters or fewer, such as an empty string from a missing
            // JSON key, counts as no location: the str6 toast appears and the screen stays open.
            if (lon.length() > 3 && lat.length() > 3) {
                // Latitude comes first, then longitude, then the row's name.
                Google_map.getGoogle_map().show_location(lat, lon, select_cell.getname());
                finish();
            }
            else {

                Toast toast = Toast.makeText(this, getResources().getString(R.string.str6), Toast.LENGTH_SHORT);
                toast.show();
            }

        }


    }

    /**
     * The inner task fills the activity's arraylist and installs the adapter on success; its
     * constructor shows the progress header on the creating thread.
     */
    @SuppressLint("StaticFieldLeak")
    public class Show_geofs extends AsyncTask<Object, Object, ArrayList<Geof_parent>> {
        Geof_parent names;
        String _username;
        String _password;


        Show_geofs(String user, String pass) {
            _username = user;
            _password = pass;
            linlaHeaderProgress.setVisibility(View.VISIBLE);

        }

        /**
         * Form-posts the credentials with page=Loc_children; an encoding, protocol, I/O or JSON
         * error, or a response without a body, gives null.
         */
        @Override
        protected ArrayList<Geof_parent> doInBackground(Object... arg) {


            try {

                HttpClient httpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost("https://school-tracker.example/school/mobile/mobileapp.php");
                List<NameValuePair> loginparams = new ArrayList<>(3);

                loginparams.add(new BasicNameValuePair("USER", _username));
                loginparams.add(new BasicNameValuePair("PASS", _password));
                loginparams.add(new BasicNameValuePair("page", "Loc_children"));

                httpPost.setEntity(new UrlEncodedFormEntity(loginparams));
                HttpEntity entity = httpClient.execute(httpPost).getEntity();

                if (entity != null) {
                    String result = EntityUtils.toString(entity);

                    if (result != null) {

                        JSONObject object = new JSONObject(result);
                        // A missing or non-array Loc_children key throws JSONException and leads
                        // to null, while an empty array gives a list with no rows.
                        JSONArray arrayScns = object.getJSONArray("Loc_children");

                        for (int i = 0; i < arrayScns.length(); i++) {

                            JSONObject obj = arrayScns.getJSONObject(i);
                            // optString turns missing keys into empty strings, so rows without
                            // coordinates reach the length check in onClick instead of failing
                            // here.
                            names = new Geof_parent(obj.optString("id_geof"), obj.optString("name_geof")
                                    , obj.optString("value"), obj.optString("lon"), obj.optString("lat")
                                    , obj.optString("stdid"), obj.optString("location_time")
                            );


                            // Binds all strings into an array
                            arraylist.add(names);

                        }

                    }
                    return arraylist;
                }
            } catch (UnsupportedEncodingException ee) {
                return null;
            } catch (ClientProtocolException e) {
                return null;

            } catch (IOException e) {

                e.printStackTrace();
                return null;
            } catch (JSONException e) {


                return null;
            }
            return null;

        }


        /**
         * On null the list is left without an adapter and only the progress header is hidden.
         */
        @Override
        protected void onPostExecute(ArrayList<Geof_parent> set) {

            if (set != null) {
                adapter = new Cust_geof_list(getApplicationContext(), set);
                listView.setAdapter(adapter);
                listView.refreshDrawableState();
                super.onPostExecute(set);
            }


            linlaHeaderProgress.setVisibility(View.GONE);
        }


    }

    //---------------------------
    // Set Loc for Children
    //---------------------------
    @SuppressLint("StaticFieldLeak")
    public class set_geof extends AsyncTask<Object, Object, String> {
        Geof_parent names;
        String _username;
        String _password;
        String _val;
        String _geof_id;


        /**
         * Stores the value and id to send; lon and lat are read from the activity fields when
         * doInBackground runs.
         */
        public set_geof(String user, String pass, String val, String geof_id) {
            _username = user;
            _password = pass;
            _val = val;
            _geof_id = geof_id;

            linlaHeaderProgress.setVisibility(View.VISIBLE);

        }

        /**
         * Posts page=edit_loc with value, id_geof, x as longitude and y as latitude; returns "1"
         * if the body contains the character 1, "0" for any other body, and null on a missing body
         * or a caught failure.
         */
        @Override
        protected String doInBackground(Object... arg) {


            try {

                HttpClient httpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost("https://school-tracker.example/school/mobile/mobileapp.php");
                List<NameValuePair> loginparams = new ArrayList<>(5);

                loginparams.add(new BasicNameValuePair("USER", _username));
                loginparams.add(new BasicNameValuePair("PASS", _password));
                loginparams.add(new BasicNameValuePair("page", "edit_loc"));
                loginparams.add(new BasicNameValuePair("value", _val));
                loginparams.add(new BasicNameValuePair("id_geof", _geof_id));
                loginparams.add(new BasicNameValuePair("x", lon));
                loginparams.add(new BasicNameValuePair("y", lat));


                httpPost.setEntity(new UrlEncodedFormEntity(loginparams));
                HttpEntity entity = httpClient.execute(httpPost).getEntity();
                if (entity != null) {
                    String result = EntityUtils.toString(entity);

                    if (result != null && result.contains("1")) {

                        return "1";
                    }
                    return "0";
                }
            } catch (UnsupportedEncodingException eu) {
                return null;
            } catch (ClientProtocolException e1) {
                return null;

            } catch (IOException e) {

                e.printStackTrace();
                return null;
            }

            return null;

        }


        /**
         * The progress header hides on every outcome, and any result without a 1 shows the str5
         * toast.
         */
        @Override
        protected void onPostExecute(final String Set) {

            linlaHeaderProgress.setVisibility(View.GONE);

            if (Set != null && Set.contains("1")) {
                result();
            } else {
                Toast toast = Toast.makeText(Show_parent_geof.this, getResources().getString(R.string.str5), Toast.LENGTH_SHORT);
                toast.show();
            }

        }

        /**
         * On success, longitude and then latitude go to Map.show_edie_loc, and the screen closes.
         */
        public void result() {
            Map.mapinstance().show_edie_loc(lon, lat);
            finish();
        }
    }



}
