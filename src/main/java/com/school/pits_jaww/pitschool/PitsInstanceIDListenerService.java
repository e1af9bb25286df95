package com.school.pits_jaww.pitschool;

import android.content.Intent;

import com.google.android.gms.iid.InstanceIDListenerService;

public class PitsInstanceIDListenerService extends InstanceIDListenerService {

    private static final String TAG = PitsInstanceIDListenerService.class.getPackage().getName() + "." + PitsInstanceIDListenerService.class.getSimpleName();

    /**
     * Called when the InstanceID token is updated; runs the registration service again.
     */
    @Override
    public void onTokenRefresh() {
     Intent intent = new Intent(this, PitsRegistrationIntentService.class);
       startService(intent);
    }
}
