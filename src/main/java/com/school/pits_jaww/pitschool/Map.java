/*
 * Shows school cars, the phone's position and a chosen saved place on a Google map. onCreateView
 * stores the credentials, asks for the map and starts the Locations_G service. Once onMapReady
 * fires, cars stored by Insert_Car are drawn at once; when online, Get_Cars fetches fresh ones,
 * stores them and redraws. Other classes reach the fragment through the static instance to mark a
 * place or refresh the own-position marker; each drawing method does nothing until the map is
 * ready.
 */
package com.school.pits_jaww.pitschool;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.school.pits_jaww.pitschool.Database.Insert_Car;
import com.school.pits_jaww.pitschool.car.Car_info;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The bus map: the school cars (from the server when online, kept by Insert_Car), my location as
 * Locations_G reports it, and a saved place chosen in Show_geof.
 */
public class Map extends Fragment implements OnMapReadyCallback {
    /**
     * Set in onCreateView to the most recently created fragment; mapinstance returns it, or null
     * before any map screen has been created.
     */
    @SuppressLint("StaticFieldLeak")
    private static Map instance;
    private GoogleMap mMap;
    /**
     * At most one own-position marker and one place marker exist, because each is removed before
     * its replacement is added; car_markers holds the markers from the last car draw.
     */
    private Marker my_marker, place_marker;
    private List<Marker> car_markers = new ArrayList<>();
    private String name, pass;

    public static Map mapinstance() {
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_map, container, false);
        instance = this;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        name = prefs.getString("userName", "");
        pass = prefs.getString("password", "");
        SupportMapFragment fragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.g_map);
        fragment.getMapAsync(this);
        view.findViewById(R.id.butt_show).setOnClickListener(v -> startActivity(new Intent(getContext(), Show_geof.class)));
        getActivity().startService(new Intent(getActivity(), Locations_G.class));
        return view;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        mMap.getUiSettings().setZoomControlsEnabled(true);
        // Stored cars are drawn first, so the map shows something offline or while the request
        // runs.
        show_cars(new Insert_Car(getContext()).All_Car());
        if (Utils.isOnline(getContext()))
            new Get_Cars(name, pass).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        get_location_current();
    }

    private void show_cars(List<Car_info> cars) {
        if (mMap == null || cars == null)
            return;
        // Each redraw removes every old car marker, so drawing the stored list and then the server
        // list does not stack duplicates.
        for (Marker marker : car_markers)
            marker.remove();
        car_markers.clear();
        for (Car_info car : cars) {
            // A car with a missing or non-numeric lat or lon is skipped instead of stopping the
            // loop.
            try {
                LatLng position = new LatLng(Double.parseDouble(car.getLat()), Double.parseDouble(car.getLon()));
                car_markers.add(mMap.addMarker(new MarkerOptions().position(position).title(car.getName())
                        .snippet(car.getAddress() + "\n" + car.getLast_update())
                        .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE))));
            } catch (NumberFormatException | NullPointerException ignored) {
            }
        }
        // The camera jumps to the first drawn car at zoom 13 only while no saved place is shown,
        // so a place the user picked keeps the view.
        if (!car_markers.isEmpty() && place_marker == null)
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(car_markers.get(0).getPosition(), 13));
    }

    /**
     * Marks the last location that Locations_G has.
     */
    public void get_location_current() {
        // If the service is not running yet, or has no last location, nothing is marked and any
        // old marker stays.
        Locations_G service = Locations_G.getservices();
        if (mMap == null || service == null)
            return;
        Location location = service.Get_Last_Location();
        if (location == null)
            return;
        if (my_marker != null)
            my_marker.remove();
        my_marker = mMap.addMarker(new MarkerOptions()
                .position(new LatLng(location.getLatitude(), location.getLongitude()))
                .title("It's Me!"));
    }

    /**
     * Both strings must parse as doubles; otherwise a NumberFormatException reaches the caller.
     */
    public void show_location(String lat, String lon) {
        show_place(Double.parseDouble(lat), Double.parseDouble(lon));
    }

    /**
     * Takes longitude first, the reverse of show_location, and swaps them before drawing:
     * show_edie_loc("35.9", "31.9") marks lat 31.9, lon 35.9.
     */
    public void show_edie_loc(String lon, String lat) {
        show_place(Double.parseDouble(lat), Double.parseDouble(lon));
    }

    private void show_place(double lat, double lon) {
        if (mMap == null)
            return;
        if (place_marker != null)
            place_marker.remove();
        LatLng place = new LatLng(lat, lon);
        place_marker = mMap.addMarker(new MarkerOptions().position(place)
                .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN)));
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(place, 16));
    }

    @SuppressLint("StaticFieldLeak")
    private class Get_Cars extends AsyncTask<Object, Object, List<Car_info>> {
        private String _userName, _password;

        private Get_Cars(String userName, String password) {
            _userName = userName;
            _password = password;
        }

        @Override
        protected List<Car_info> doInBackground(Object... objects) {
            try {
                String answer = Utils.post_page(_userName, _password, "cars");
                if (answer == null)
                    return null;
                // Expects an object with a "cars" array; a missing key or malformed JSON makes the
                // whole fetch null, and optString turns a missing car field into "".
                JSONArray array = new JSONObject(answer).getJSONArray("cars");
                List<Car_info> cars = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject car = array.getJSONObject(i);
                    cars.add(new Car_info(car.optString("lastUpdate"), car.optString("name"), car.optString("key"),
                            car.optString("address"), car.optString("deviceid"), car.optString("lat"), car.optString("lon")));
                }
                return cars;
            } catch (IOException | JSONException e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(List<Car_info> cars) {
            // Null means the fetch failed, so the stored cars already drawn stay on the map and
            // are not overwritten.
            if (cars == null || !isAdded())
                return;
            // The fresh list is stored first, so the next opening, even offline, starts from it.
            new Insert_Car(getContext()).insert(cars);
            show_cars(cars);
        }
    }
}
