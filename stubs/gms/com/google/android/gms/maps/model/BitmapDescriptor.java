// Stand-in for Google Maps (Google Play services, a host program on the phone, not to be had
// here): a marker's icon, here only its hue.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    public final float hue;

    BitmapDescriptor(float hue) {
        this.hue = hue;
    }
}
