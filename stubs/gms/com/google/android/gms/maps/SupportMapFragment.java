// Stand-in for Google Maps (Google Play services, a host program on the phone, not to be had
// here): a Fragment that shows a plain area instead of map tiles and hands over its GoogleMap.
package com.google.android.gms.maps;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {
    private GoogleMap map;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View area = new View(inflater.getContext());
        area.setBackgroundColor(Color.rgb(0xB5, 0xD3, 0xE7));
        return area;
    }

    public void getMapAsync(final OnMapReadyCallback callback) {
        if (map == null) map = new GoogleMap(getContext() != null ? getContext().getApplicationContext() : null);
        new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(map));
    }
}
