// Stand-in for Google Play services (a host program on the phone, not to be had here): the result
// code of a Play services call. Only what the app calls.
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
}
