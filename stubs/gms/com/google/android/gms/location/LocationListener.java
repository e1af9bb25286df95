// Stand-in for Google Play services (a host program on the phone, not to be had here): receives
// fused location updates.
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
