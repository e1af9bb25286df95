/*
 * Runs a two-minute countdown for as long as the service exists, ticking about once a second. Each
 * tick stores the whole seconds left under Preferences.COUNT and broadcasts the remaining
 * milliseconds as the "countdown" extra of a COUNTDOWN_BR intent. When the countdown ends, "0" is
 * stored under Preferences.TRY_NUM. The timer starts in onCreate and is cancelled in onDestroy.
 */
package com.school.pits_jaww.pitschool;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;

public class BroadcastService extends Service {

    public static final String COUNTDOWN_BR = "your_package_name.countdown_br";
    /**
     * A single intent is reused for every broadcast; each tick overwrites its extra.
     */
    Intent bi = new Intent(COUNTDOWN_BR);

    CountDownTimer cdt = null;


    @Override
    @Nullable
    public IBinder onBind(Intent intent) {

// Returning null means the service cannot be bound, only started.
return  null;

    }

    @Override
    public void onCreate() {

        super.onCreate();

        cdt = new CountDownTimer(2*60000, 1000) {

            public void onTick(long millisUntilFinished) {
                SharedPreferences prefsabss = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                SharedPreferences.Editor edittor = prefsabss.edit();
                // Integer division drops the fraction: 119500 ms left is stored as "119".
                edittor.putString(Preferences.COUNT,String.valueOf(millisUntilFinished / 1000));
                edittor.apply();

                bi.putExtra("countdown", millisUntilFinished);
                sendBroadcast(bi);
            }

            public void onFinish() {
                SharedPreferences prefsabss = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                SharedPreferences.Editor edittor = prefsabss.edit();
                edittor.putString(Preferences.TRY_NUM, "0");
                edittor.apply();
            }


        };
        cdt.start();

    }

    @Override
    public void onDestroy() {
        cdt.cancel();
        super.onDestroy();
    }







}
