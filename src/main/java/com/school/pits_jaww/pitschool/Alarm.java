/*
 * Shows an alarm screen. onCreate applies the saved language, shows the text from extra "msg",
 * starts a looping sound and listens for local broadcasts that replace the text. The Done button
 * finishes the activity, and onDestroy then stops listening and releases the sound. onStart and
 * onStop record whether the screen is visible through setActive, which lets a subclass keep its
 * own flag.
 */
package com.school.pits_jaww.pitschool;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

/**
 * Shows extra "msg" with a looping sound until dismissed. While it is shown, a local broadcast
 * (action = package name) with extra "message" replaces the text.
 */
public class Alarm extends AppCompatActivity {
    /**
     * Static, so code outside the activity can ask whether an alarm screen is visible; it is true
     * only between onStart and onStop.
     */
    public static boolean active = false;
    private MediaPlayer player;
    private TextView msg;

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String message = intent.getStringExtra("message");
            if (message != null)
                msg.setText(message);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Config.getInstance(this).setAppLocale();
        setContentView(R.layout.alarm);
        msg = findViewById(R.id.msg);
        msg.setText(getIntent().getStringExtra("msg"));
        findViewById(R.id.done).setOnClickListener((View v) -> finish());
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter(getPackageName()));
        player = MediaPlayer.create(this, R.raw.arrival);
        // MediaPlayer.create returns null when the sound cannot be prepared; the screen is still
        // shown, just silent.
        if (player != null) {
            player.setLooping(true);
            player.start();
        }
    }

    protected void setActive(boolean shown) {
        active = shown;
    }

    @Override
    protected void onStart() {
        super.onStart();
        setActive(true);
    }

    @Override
    protected void onStop() {
        super.onStop();
        setActive(false);
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        if (player != null)
            player.release();
        super.onDestroy();
    }
}
