/*
 * Shows a map screen where a parent picks a child in a spinner and saves a named morning or
 * evening location (a geofence) for that child to a server. Children come from a server task when
 * online and are cached in a local database, or come from that database when offline; saved
 * geofences arrive from a separate server task into all_geof. Choosing a child or a morning or
 * evening tab runs set_data, which either loads the matching saved geofence (status "2" with its
 * geof_id) or resets to a new one (status "1", geof_id "0") around the device position. Saving
 * sends the name, coordinates, child id, slot and status to the server, and a reply of "1" reloads
 * all_geof.
 */
package com.school.pits_jaww.pitschool;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.text.InputFilter;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.school.pits_jaww.pitschool.Database.Insert_MyChildern;
import com.school.pits_jaww.pitschool.List_Mychildern.AsyncResponseMychi;
import com.school.pits_jaww.pitschool.List_Mychildern.Show_children;
import com.school.pits_jaww.pitschool.Parent_Geof.AsyncResponseRes_GEOF;
import com.school.pits_jaww.pitschool.Parent_Geof.Get_GEOF.AsyncResponseRes_GET_GEOF;
import com.school.pits_jaww.pitschool.Parent_Geof.Get_GEOF.Get_geofs;
import com.school.pits_jaww.pitschool.Parent_Geof.SEND_GEOF_PHP;
import com.school.pits_jaww.pitschool.listview.Geof_parent;
import com.school.pits_jaww.pitschool.listview.RowItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * processFinish is overloaded by argument type: a List of children, a String save reply and an
 * ArrayList of saved geofences each arrive through their own interface.
 */
public class Google_map extends AppCompatActivity
        implements OnMapReadyCallback, AsyncResponseMychi, View.OnClickListener, AsyncResponseRes_GEOF, AsyncResponseRes_GET_GEOF, AdapterView.OnItemSelectedListener {
    private static final int LOC_PERM_REQ_CODE = 1;
    /**
     * Set in onCreate and returned by getGoogle_map, so show_location and update_location can be
     * reached from outside; it holds the most recently created instance.
     */
    private static Google_map google_map;
    /**
     * Written only by update_location.
     */
    private static Geof_parent update_cell_location;
    private static LinearLayout lin_morning, lin_evening, top, save_eve;
    private View view;
    private GoogleMap mMap;
    private Marker curent_marker = null, locations_marker = null;
    private Location curent_location;
    /**
     * The coordinates the done button saves. They are seeded by the first location fix and
     * overwritten by a loaded geofence, by update_location, by clear_data, and by the device
     * position when set_current is checked during an edit.
     */
    private Location location_des = null;
    private boolean first = true; // move the camera only on the first location fix
    private RadioButton morning, evening, FullDay;
    private CheckBox set_current;
    /**
     * "1" means a new geofence and "2" means editing an existing one; set_data and clear_data
     * switch between the two.
     */
    private String status = "1";
    /**
     * geof_id "0" goes with a new geofence; an existing geofence supplies its own id.
     */
    private String geof_id = "0", geof_name = "";
    private ImageView done, img_mor, img_eve;
    private EditText name_loc;
    private Spinner spinner_std;
    private CardView bottom;
    private SharedPreferences prefs;
    private String name, pass, lang;
    private List<RowItem> student_list;
    /**
     * "1" is the morning slot and "2" the evening slot. It is sent with every save and matched
     * against getLocation_time when looking up all_geof.
     */
    private String morning_evening = "1";
    private ArrayList<Geof_parent> all_geof;
    private TextView txt_msg, txt_cancel, txt_save, txt_eve, txt_mor;
    /**
     * Holds the selected child's saved geofence for the opposite slot (morning while evening is
     * shown, evening while morning is shown); txt_save copies its coordinates into the current
     * slot.
     */
    private Geof_parent geofParent_morning;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.google_map);
        getSupportActionBar().setTitle(getString(R.string.home_location));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        SupportMapFragment fragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.g_map);
        // mMap stays null until onMapReady runs.
        fragment.getMapAsync(this);
        // The helper returns true when fine location is not granted, so this only asks when it is
        // missing; the answer arrives in onRequestPermissionsResult.
        if (isLocationAccessPermitted()) {
            requestLocationAccessPermission();
        }
        google_map = this;
        // Must run before the locale block, because it reads lang from preferences.
        declaration();
        Locale locale = new Locale("en-US");
        // Only "0" switches to Arabic; any other stored value keeps the "en-US" locale.
        if (lang.trim().equals("0")) {
            locale = new Locale("ar");
        }
        Locale.setDefault(locale);
        Configuration configuration = new Configuration();
        configuration.locale = locale;
        getApplicationContext().getResources().
                updateConfiguration(configuration, null);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu, menu);
        return true;
    }

    public static Google_map getGoogle_map() {
        return google_map;
    }

    /**
     * Binds views, reads the stored credentials and language, then starts the children and
     * geofence loads. Because the spinner listener is attached first, the spinner reports its
     * first selection once an adapter with items is set, and that runs set_data.
     */
    private void declaration() {
        location_des = new Location("des");
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        lang = prefs.getString("E", "");
        name = prefs.getString("userName", "");
        pass = prefs.getString("password", "");
        set_current = (CheckBox) findViewById(R.id.set_current);
        // When checked and a device position is known, this only moves the marker there and leaves
        // location_des alone; save_loc reads the checkbox during an edit to copy the position in.
        // Otherwise the child's stored geofence is reloaded.
        set_current.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                if (curent_location != null) {
                    set_zoom_location(curent_location.getLatitude(), curent_location.getLongitude(), "");
                    return;
                }
                set_data();
            } else {
                set_data();
            }
        });
        save_eve = (LinearLayout) findViewById(R.id.save_eve);
        save_eve.setOnClickListener(this);
        save_eve.setVisibility(View.GONE);
        lin_evening = (LinearLayout) findViewById(R.id.lin_evening);
        lin_evening.setOnClickListener(this);
        top = (LinearLayout) findViewById(R.id.top);
        top.setVisibility(View.GONE);
        lin_morning = (LinearLayout) findViewById(R.id.lin_morning);
        lin_morning.setOnClickListener(this);
        img_mor = (ImageView) findViewById(R.id.img_mor);
        img_eve = (ImageView) findViewById(R.id.img_eve);
        name_loc = (EditText) findViewById(R.id.name_loc);
        InputFilter filter = Utils.txt_filter();
        // Names pass the Utils filter and are capped at 50 characters.
        name_loc.setFilters(new InputFilter[]{filter, new InputFilter.LengthFilter(50)});
        spinner_std = (Spinner) findViewById(R.id.spinner_std);
        spinner_std.setOnItemSelectedListener(this);
        done = (ImageView) findViewById(R.id.done);
        done.setOnClickListener(this);
        morning = (RadioButton) findViewById(R.id.morning);
        evening = (RadioButton) findViewById(R.id.evening);
        FullDay = (RadioButton) findViewById(R.id.FullDay);
        bottom = (CardView) findViewById(R.id.bottom);
        bottom.setVisibility(View.GONE);
        txt_msg = (TextView) findViewById(R.id.txt_msg);
        txt_eve = (TextView) findViewById(R.id.txt_eve);
        txt_mor = (TextView) findViewById(R.id.txt_mor);
        txt_cancel = (TextView) findViewById(R.id.txt_cancel);
        txt_cancel.setOnClickListener(this);
        txt_save = (TextView) findViewById(R.id.txt_save);
        txt_save.setOnClickListener(this);
        get_student_list();
        get_geof();
    }


    /**
     * student_list is replaced by the database rows before the adapter is built, so spinner
     * positions always index into the database list, even right after a server reply.
     */
    private void set_spiner() {
        Childern_from_DB();
        ArrayList<String> list = get_array_name();
        if (list != null) {
            ArrayAdapter dataAdapter = new ArrayAdapter(getBaseContext(), R.layout.item, list);
            spinner_std.setAdapter(dataAdapter);
        }
    }

    /**
     * Runs on the thread pool; the result comes back in processFinish(ArrayList).
     */
    private void get_geof() {
        Get_geofs get_geofs = new Get_geofs(name, pass, this, this);
        get_geofs.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
        mMap.getUiSettings().setZoomControlsEnabled(true);
        mMap.setMinZoomPreference(2);
        showCurrentLocationOnMap();
    }

    /**
     * If fine location is still missing, this asks again. Otherwise it turns on the position dot
     * and a listener that replaces the "It's Me!" marker on each fix. The first fix also centres
     * the camera at zoom 16 and seeds location_des.
     */
    private void showCurrentLocationOnMap() {
        if (isLocationAccessPermitted()) {
            requestLocationAccessPermission();
        } else {
            if (mMap != null) {
                // setMyLocationEnabled needs at least one of the two location permissions, so
                // without either it returns.
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                mMap.setMyLocationEnabled(true);
                if (mMap != null) {
                    mMap.setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener() {
                        @Override
                        public void onMyLocationChange(Location location) {
                            if (first) {
                                first = false;
                                mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), 16));
                                location_des.setLongitude(location.getLongitude());
                                location_des.setLatitude(location.getLatitude());
                            }
                            curent_location = location;
                            if (curent_marker != null) {
                                curent_marker.remove();
                            }
                            curent_marker = mMap.addMarker(new MarkerOptions()
                                    .position(new LatLng(location.getLatitude(), location.getLongitude()))
                                    .title("It's Me!"));
                        }

                    });
                }
            }
        }
    }

    /**
     * Clears every marker on the map, including the current-position marker until the next fix. It
     * then adds a default marker and a green marker at the same point, opens the green one's info
     * window and moves the camera there without changing zoom.
     */
    private void set_zoom_location(Double lat, Double longt, String msg) {
        Log.d("TAG", "set_zoom_location: " + lat + "," + longt);
        mMap.clear();
        LatLng locations = new LatLng(lat, longt);
        if (locations_marker != null) {
            locations_marker.remove();
        }
        locations_marker = mMap.addMarker(new MarkerOptions().position(locations).title(msg));
        mMap.moveCamera(CameraUpdateFactory.newLatLng(locations));
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(locations).title(msg).icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN));
        mMap.addMarker(markerOptions).showInfoWindow();

    }

    // true when fine location permission has NOT been granted yet
    private boolean isLocationAccessPermitted() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED;
    }

    private void requestLocationAccessPermission() {
        ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                LOC_PERM_REQ_CODE);
    }

    /**
     * Only request code 1 with the first result granted starts showing the position; a denial does
     * nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case LOC_PERM_REQ_CODE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    showCurrentLocationOnMap();
                }
                break;
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.d("TAG", "onOptionsItemSelected: " + item.getItemId());
        // "show" toggles the top and bottom panels together; "list_item" opens Show_parent_geof;
        // home closes this screen.
        switch (item.getItemId()) {
            case R.id.show:
                if (top.getVisibility() == View.VISIBLE) {
                    top.setVisibility(View.GONE);
                    bottom.setVisibility(View.GONE);
                } else {
                    top.setVisibility(View.VISIBLE);
                    bottom.setVisibility(View.VISIBLE);
                }
                return true;
            case R.id.list_item:
                startActivity(new Intent(this, Show_parent_geof.class));
                return true;
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        Locale locale = new Locale("en-US");
        SharedPreferences _pref = PreferenceManager.getDefaultSharedPreferences(newBase);
        String str = _pref.getString("E", "");
        if (str.trim().equals("1")) {
            locale = new Locale("en-US");
        } else if (str.trim().equals("0")) {
            locale = new Locale("ar");
        }
        super.attachBaseContext(ContextWrapper.wrap(newBase, locale));
    }

    /**
     * When online, the server task answers in processFinish(List); when offline, the spinner is
     * filled straight from the database.
     */
    private void get_student_list() {
        if (Utils.isOnline(this)) {
            Show_children show_children = new Show_children(name, pass, this, this, this);
            show_children.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            set_spiner();
        }
    }

    private void Childern_from_DB() {     //getChildren
        Insert_MyChildern my_childern = new Insert_MyChildern(this);
        student_list = my_childern.All_Childern();
    }

    /**
     * A non-empty reply is written to the database before set_spiner reloads from it, so a null or
     * empty reply still shows the stored children.
     */
    @Override
    public void processFinish(List<RowItem> output) {
        this.student_list = output;
        if (output != null) {
            if (!output.isEmpty()) {
                Insert_MyChildern myChildern = new Insert_MyChildern(this);
                try {
                    myChildern.insert(output); // insert data to database
                } catch (Exception ex) {
                    // not stored: the spinner still shows the children stored before
                    ex.printStackTrace();
                }
            }
        }
        set_spiner();
    }


    public ArrayList<String> get_array_name() {
        ArrayList<String> list = new ArrayList<>();
        if (student_list != null) {
            for (int i = 0; i < student_list.size(); i++) {
                list.add(student_list.get(i).getname());
            }
        }
        return list;
    }

    /**
     * A position of -1 means nothing is selected and yields null; otherwise the id of that row in
     * student_list is returned.
     */
    private String get_stdid_select() {
        String name_select = null;
        int id = spinner_std.getSelectedItemPosition();
        if (id != -1) {
            name_select = student_list.get(id).getid();
        }
        return name_select;

    }

    private String get_child_name() {
        int id = spinner_std.getSelectedItemPosition();
        if (id != -1) {
            return student_list.get(id).getname();
        }
        return null;

    }

    /**
     * Selects the first row with a matching id; with no match the selection stays as it is.
     */
    private void set_studernt_select(String id) {
        if (student_list != null) {
            for (int i = 0; i < student_list.size(); i++) {
                if (student_list.get(i).getid().equals(id)) {
                    spinner_std.setSelection(i);
                    break;
                }
            }
        }
    }

    /**
     * done saves location_des under the current geof_id and status. The tabs switch the slot and
     * reload. Cancel hides the copy prompt. Save stores the opposite slot's coordinates as a new
     * geofence ("0", "1") in the current slot.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.done) {
            save_loc(location_des, geof_id, status);
        } else if (v.getId() == R.id.lin_morning) {
            click_morning();
            set_data();
        } else if (v.getId() == R.id.lin_evening) {
            click_evening();
            set_data();
        } else if (v.getId() == R.id.txt_cancel) {
            save_eve.setVisibility(View.GONE);
        } else if (v.getId() == R.id.txt_save) {
            if (geofParent_morning != null) {
                Location location_ = new Location("loc");
                location_.setLongitude(Double.parseDouble(geofParent_morning.getlon()));
                location_.setLatitude(Double.parseDouble(geofParent_morning.getlat()));
                save_loc(location_, "0", "1");

            }
        }

    }

    /**
     * An empty name clears the map and shows a message; with no selected child nothing happens.
     */
    private void save_loc(Location location, String geof_s, String st) {
        String name = name_loc.getText().toString();
        if (name.isEmpty() == false) {
            String id_stud = get_stdid_select();
            if (id_stud != null) {

                // Only while editing ("2") with the box checked. Because the done button passes
                // location_des itself, this overwrite changes the coordinates sent in this same
                // call.
                if (st.equals("2") && set_current.isChecked()) {
                    // use the current location as the geofence location
                    if (curent_location != null) {
                        location_des.setLongitude(curent_location.getLongitude());
                        location_des.setLatitude(curent_location.getLatitude());
                    }
                }
                set_zoom_location(location.getLatitude(), location.getLongitude(), name);
                send_geof_to_php(id_stud, String.valueOf(location.getLongitude()), String.valueOf(location.getLatitude()), name, geof_s, st);
            }
        } else {
            mMap.clear();
            Utils.show_custom_msg(getBaseContext(), this, getString(R.string.str11));
        }
    }

    /**
     * Sets the slot to "1" and highlights the morning tab while dimming the evening one;
     * click_evening mirrors it with "2".
     */
    private void click_morning() {
        morning_evening = "1";
        set_morning(R.drawable.select_border, Color.parseColor("#E6E6E6"), R.drawable.pin_select);
        set_evening(R.color.back, Color.parseColor("#99c961"), R.drawable.pin_notselect);
    }

    private void click_evening() {
        morning_evening = "2";

        set_evening(R.drawable.select_border, Color.parseColor("#E6E6E6"), R.drawable.pin_select);
        set_morning(R.color.back, Color.parseColor("#99c961"), R.drawable.pin_notselect);

    }

    private void set_morning(int back, int col, int img) {
        lin_morning.setBackgroundResource(back);
        txt_mor.setTextColor(col);
        img_mor.setBackgroundResource(img);

    }

    private void set_evening(int back, int col, int img) {
        lin_evening.setBackgroundResource(back);
        txt_eve.setTextColor(col);
        img_eve.setBackgroundResource(img);
    }


    /**
     * Both strings must parse as doubles, or Double.parseDouble throws NumberFormatException.
     */
    public void show_location(String lat, String long_s, String msg) {
        set_zoom_location(Double.parseDouble(lat), Double.parseDouble(long_s), msg);
    }

    /**
     * Loads the given geofence as the edit target: its coordinates, name, id, slot and child, with
     * status taken from st.
     */
    public void update_location(Geof_parent geof, String st) {
        update_cell_location = geof;
        location_des.setLatitude(Double.parseDouble(update_cell_location.getlat()));
        location_des.setLongitude(Double.parseDouble(update_cell_location.getlon()));
        show_location(update_cell_location.getlat(), update_cell_location.getlon(), update_cell_location.getname());
        name_loc.setText(update_cell_location.getname());
        status = st;
        geof_name = update_cell_location.getname();
        geof_id = update_cell_location.getid_geof();
        set_location_time_select(update_cell_location.getLocation_time());
        // If this changes the spinner position, the selection listener then runs set_data for that
        // child and the current slot.
        set_studernt_select(update_cell_location.getStdid());

    }

    /**
     * "3" and any other value leave the current slot and highlight unchanged.
     */
    private void set_location_time_select(String id) {
        switch (id) {
            case "1":
                click_morning();
                break;
            case "2":
                click_evening();
                break;
            case "3":
                break;
        }
    }

    /**
     * Offline shows str8. If either coordinate string is "0.0", str20 is shown instead; for
     * example, a Location never set since construction reports 0.0, and String.valueOf gives
     * "0.0". Otherwise the send task replies in processFinish(String).
     */
    private void send_geof_to_php(String string, String long_s, String lat_s, String name, String geof, String st) { // send geof to php to update or add new geof
        if (Utils.isOnline(getBaseContext())) {
            if (!long_s.equals("0.0") && !lat_s.equals("0.0")) {
                SEND_GEOF_PHP send_geof = new SEND_GEOF_PHP(this.name, pass, string, long_s, lat_s, name, geof, st, this, this, morning_evening, this);
                send_geof.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                Utils.show_custom_msg(getBaseContext(), this, getString(R.string.str20));
            }
        } else {
            Utils.show_custom_msg(getBaseContext(), this, getString(R.string.str8));
        }
    }

    /**
     * Only "1" counts as success: geofences are reloaded and the copy prompt is hidden. Null or
     * any other reply clears the map and shows str5.
     */
    @Override
    public void processFinish(String output) {
        if (output != null && output.equals("1")) {
            get_geof();
            Utils.show_custom_msg(getBaseContext(), this, getString(R.string.str21));
            save_eve.setVisibility(View.GONE);
        } else {
            mMap.clear();
            Utils.show_custom_msg(getBaseContext(), this, getString(R.string.str5));
        }
    }

    /**
     * Resets to the new-geofence state. The coordinates come from the device position when one is
     * known; otherwise the previous location_des is kept.
     */
    private void clear_data() {
        status = "1";
        geof_name = "";
        geof_id = "0";
        name_loc.setText("");
        if (curent_location != null) {
            location_des.setLongitude(curent_location.getLongitude());
            location_des.setLatitude(curent_location.getLatitude());
        }
    }

    /**
     * Only replaces the list; the screen picks it up the next time set_data runs.
     */
    @Override
    public void processFinish(ArrayList<Geof_parent> output) {
        this.all_geof = output;
    }

    /**
     * Returns the first geofence matching both child id and slot, for example child "7" with slot
     * "2". It returns null when all_geof has not loaded yet or nothing matches.
     */
    private Geof_parent get_info_geof(String id_select, String select) {
        if (all_geof != null) {
            for (int i = 0; i < all_geof.size(); i++) {
                Geof_parent geof = all_geof.get(i);
                if (geof.getStdid().equals(id_select) && geof.getLocation_time().equals(select)) {
                    return geof;
                }
            }
        }
        return null;
    }

    private void set_data() {
        String id_stud = get_stdid_select();
        if (id_stud != null) {
            Geof_parent this_geof = get_info_geof(id_stud, morning_evening);
            if (this_geof != null) {
                status = "2";
                set_current.setVisibility(View.VISIBLE);
                geof_id = this_geof.getid_geof();
                // The lookup already matched morning_evening, so this re-applies the current tab's
                // highlight.
                if (this_geof.getLocation_time().equals("1")) {
                    click_morning();
                } else {
                    click_evening();
                }
                name_loc.setText(this_geof.getname());
                show_location(this_geof.getlat(), this_geof.getlon(), this_geof.getname());
                location_des.setLongitude(Double.parseDouble(this_geof.getlon()));
                location_des.setLatitude(Double.parseDouble(this_geof.getlat()));
                save_eve.setVisibility(View.GONE);
            } else {
                // No saved geofence for this child and slot: the view centres on the device and
                // builds a default name from "home", the child name and the slot label.
                set_current.setVisibility(View.GONE);
                if (curent_location != null) {
                    set_zoom_location(curent_location.getLatitude(), curent_location.getLongitude(), "");
                }
                String msg_defult = getString(R.string.home) + " " + get_child_name();
                if (morning_evening.equals("2")) {
                    msg_defult += " " + getString(R.string.Evening);
                    // Offers to copy the child's morning geofence into the evening slot (message
                    // str24).
                    geofParent_morning = get_info_geof(id_stud, "1"); // check if have Geof for morning of this child to show yes or not
                    if (geofParent_morning != null) {
                        save_eve.setVisibility(View.VISIBLE);
                        txt_msg.setText(getString(R.string.str24));
                    } else {
                        save_eve.setVisibility(View.GONE);
                    }
                } else if (morning_evening.equals("1")) {
                    msg_defult += " " + getString(R.string.morning);
                    name_loc.setText(msg_defult);
                    // Offers to copy the child's evening geofence into the morning slot (message
                    // str25).
                    geofParent_morning = get_info_geof(id_stud, "2");
                    if (geofParent_morning != null) {
                        save_eve.setVisibility(View.VISIBLE);
                        txt_msg.setText(getString(R.string.str25));
                    } else {
                        save_eve.setVisibility(View.GONE);
                    }
                }
                // clear_data empties name_loc and resets status and geof_id, and mMap.clear
                // removes the marker placed above. The default name is therefore set again
                // afterwards.
                clear_data();
                mMap.clear();
                name_loc.setText(msg_defult);

            }
        }
    }


    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

        set_data();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

}
