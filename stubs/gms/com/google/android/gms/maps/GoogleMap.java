// Stand-in for Google Maps (Google Play services, a host program on the phone, not to be had
// here): a map with no tiles that keeps its markers, camera, map type and settings; while
// my-location is on it follows the platform's LocationManager.
package com.google.android.gms.maps;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_HYBRID = 4;

    public interface OnMyLocationChangeListener {
        void onMyLocationChange(Location location);
    }

    private final Context context;
    private final List<Marker> markers = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2);
    private int mapType = MAP_TYPE_NORMAL;
    private float minZoom = 2;
    private OnMyLocationChangeListener myLocationListener;
    private final android.location.LocationListener platformListener = location -> {
        if (myLocationListener != null) myLocationListener.onMyLocationChange(location);
    };
    private boolean myLocationEnabled;

    GoogleMap(Context context) {
        this.context = context;
    }

    public void setMapType(int type) {
        mapType = type;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setMinZoomPreference(float zoom) {
        minZoom = zoom;
    }

    @SuppressLint("MissingPermission")
    public void setMyLocationEnabled(boolean enabled) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Unlike Google Maps, this stub draws no location dot and passes each GPS-provider fix
        // straight to the listener.
        if (enabled && !myLocationEnabled)
            lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, platformListener, Looper.getMainLooper());
        else if (!enabled && myLocationEnabled)
            lm.removeUpdates(platformListener);
        myLocationEnabled = enabled;
    }

    public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
        myLocationListener = listener;
    }

    public void moveCamera(CameraUpdate update) {
        float zoom = update.zoom != null ? Math.max(minZoom, update.zoom) : camera.zoom;
        camera = new CameraPosition(update.target, zoom);
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(markers, options);
        markers.add(marker);
        return marker;
    }

    public void clear() {
        // Google Maps' clear also removes shapes and overlays; this stub keeps only markers, so
        // only they go.
        markers.clear();
    }

    /** What the map shows now; the host's view of it (a phone shows these as pins). */
    public List<Marker> getMarkers() {
        // Google Maps' GoogleMap has no getMarkers; this read-only list belongs to the stub alone.
        return Collections.unmodifiableList(markers);
    }
}
