/*
 * Builds a context whose resources resolve in a chosen locale: wrap copies the current
 * configuration, sets the locale on the copy and wraps the new configuration context, leaving the
 * original context untouched.
 */
package com.school.pits_jaww.pitschool;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

/**
 * A context whose resources use the given locale.
 */
public class ContextWrapper extends android.content.ContextWrapper {

    public ContextWrapper(Context base) {
        super(base);
    }

    public static ContextWrapper wrap(Context context, Locale newLocale) {
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(newLocale);
        return new ContextWrapper(context.createConfigurationContext(configuration));
    }
}
