/*
 * Applies the saved language preference to the app's resources. getInstance wraps a context, and
 * setAppLocale sets both the JVM default locale and that context's resource configuration; the
 * activities shown here call it before setContentView.
 */
package com.school.pits_jaww.pitschool;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.preference.PreferenceManager;

import java.util.Locale;

/**
 * Applies the language in preference "E" ("0" Arabic, anything else en-US) to the resources.
 */
public class Config {
    private Context context;

    private Config(Context context) {
        this.context = context;
    }

    public static Config getInstance(Context context) {
        return new Config(context);
    }

    public void setAppLocale() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        Locale locale = new Locale("en-US");
        // The value is trimmed, so " 0" also selects Arabic; a missing key reads as "" and keeps
        // the default locale.
        if (prefs.getString(Preferences.language1, "").trim().equals("0")) {
            locale = new Locale("ar");
        }
        Locale.setDefault(locale);
        Configuration config = new Configuration(context.getResources().getConfiguration());
        config.locale = locale;
        context.getResources().updateConfiguration(config, null);
    }
}
