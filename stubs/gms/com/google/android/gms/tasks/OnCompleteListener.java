// Stand-in for Google Play services (a host program on the phone, not to be had here): told when
// a Task completes.
package com.google.android.gms.tasks;

public interface OnCompleteListener<T> {
    void onComplete(Task<T> task);
}
