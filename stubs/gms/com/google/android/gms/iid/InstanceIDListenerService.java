// Stand-in for Google Play services (a host program on the phone, not to be had here): a plain
// Service whose onTokenRefresh the host calls when the instance token changes.
package com.google.android.gms.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class InstanceIDListenerService extends Service {

    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
