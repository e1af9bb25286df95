// Stand-in for Google Maps (Google Play services, a host program on the phone, not to be had
// here): told when the map is ready.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
