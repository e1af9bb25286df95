package com.school.pits_jaww.pitschool;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;

/**
 * Asks to update the app when the server reports a newer version (extra "google_v").
 */
public class MyDialog extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The dialog cannot be cancelled, so back or an outside tap does not dismiss it; only the
        // two buttons end the screen.
        new AlertDialog.Builder(this)
                .setCancelable(false)
                .setTitle(R.string.update_title)
                .setMessage(getString(R.string.update_msg, getIntent().getIntExtra("google_v", 0)))
                .setPositiveButton(R.string.update, (dialog, which) -> {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
                    finish();
                })
                .setNegativeButton(R.string.CANCEL, (dialog, which) -> finish())
                .show();
    }
}
