// Stand-in for Google Maps (Google Play services, a host program on the phone, not to be had
// here): a marker kept by its map until removed or cleared.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {
    private final List<Marker> shown;
    private final MarkerOptions options;
    private boolean infoWindowShown;

    public Marker(List<Marker> shown, MarkerOptions options) {
        this.shown = shown;
        this.options = options;
    }

    public LatLng getPosition() {
        return options.position;
    }

    public String getTitle() {
        return options.title;
    }

    public String getSnippet() {
        return options.snippet;
    }

    public void showInfoWindow() {
        infoWindowShown = true;
    }

    public void remove() {
        shown.remove(this);
    }
}
