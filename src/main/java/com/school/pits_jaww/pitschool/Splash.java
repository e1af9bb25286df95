/*
 * Shows the splash layout for two seconds, then opens MainActivity, flagged as
 * notification-launched when the intent came from a push message or carried the notification
 * extra.
 */
package com.school.pits_jaww.pitschool;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

@SuppressLint("Registered")
public class Splash extends Activity {
    private boolean isNotificaiton = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.spash_screen);
        String s = getIntent().getStringExtra(PitsTrackMain.IntentExtra);
        // Launched from a push message whose extras carry the sender id
        if (getIntent().getExtras() != null) {
            // Matches against the whole extras bundle in text form, not one particular key.
            if (String.valueOf(getIntent().getExtras()).contains("YOUR_FCM_SENDER_ID")) {
                isNotificaiton = true;

            }

        }
        if (s != null)

            if (s.equalsIgnoreCase("notification"))
                isNotificaiton = true;


        // After 2000 ms opens MainActivity and finishes, so Back does not return to the splash.
        new Handler().postDelayed(() -> {

            Intent intent = new Intent(Splash.this, MainActivity.class);
            if (isNotificaiton) {
                intent.putExtra(PitsTrackMain.IntentExtra, "notification");
            }
            startActivity(intent);
            finish();
        }, 2000);

    }

}
