/*
 * Shows the parent's contact details from the preferences first. When online, Get_Profile fetches
 * the "profile" object, saves its five fields under the same preference keys and redraws, so the
 * screen still works offline with the last saved copy.
 */
package com.school.pits_jaww.pitschool;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The parent's details from the server, kept in the preferences and shown from there.
 */
public class Profile extends Fragment {
    private View view;
    /**
     * Also serves as the cache: show_profile reads from it and the task writes to it, so both must
     * use the same keys.
     */
    private SharedPreferences prefs;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_profile, container, false);
        prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        show_profile();
        if (Utils.isOnline(getContext()))
            new Get_Profile(prefs.getString("userName", ""), prefs.getString("password", "")).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return view;
    }

    /**
     * Missing keys show as empty text, as before any fetch has succeeded.
     */
    private void show_profile() {
        ((TextView) view.findViewById(R.id.full_name)).setText(prefs.getString(Preferences.FULL_NAME, ""));
        ((TextView) view.findViewById(R.id.mobile)).setText(prefs.getString(Preferences.MOBILE, ""));
        ((TextView) view.findViewById(R.id.phone)).setText(prefs.getString(Preferences.PHONE, ""));
        ((TextView) view.findViewById(R.id.email)).setText(prefs.getString(Preferences.EMAIL, ""));
        ((TextView) view.findViewById(R.id.address)).setText(prefs.getString(Preferences.ADDREES, ""));
    }

    @SuppressLint("StaticFieldLeak")
    private class Get_Profile extends AsyncTask<Object, Object, JSONObject> {
        private String _userName, _password;

        private Get_Profile(String userName, String password) {
            _userName = userName;
            _password = password;
            // Runs on the UI thread when the task is created, so the progress bar is visible
            // before the request starts.
            view.findViewById(R.id.linlaHeaderProgress).setVisibility(View.VISIBLE);
        }

        @Override
        protected JSONObject doInBackground(Object... objects) {
            try {
                String answer = Utils.post_page(_userName, _password, "profile");
                if (answer == null)
                    return null;
                // Only the nested "profile" object is returned; a missing key, bad JSON or a
                // network error all give null.
                return new JSONObject(answer).getJSONObject("profile");
            } catch (IOException | JSONException e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(JSONObject profile) {
            // The result is dropped if the fragment has left the screen meanwhile, since getString
            // and the views need it attached.
            if (!isAdded())
                return;
            view.findViewById(R.id.linlaHeaderProgress).setVisibility(View.GONE);
            if (profile == null) {
                // On failure, the saved details already shown stay as they are.
                Utils.show_custom_msg(getContext(), getActivity(), getString(R.string.str5));
                return;
            }
            // optString stores "" for a field the server leaves out, clearing any older saved
            // value; apply writes to disk in the background, but the redraw below already reads
            // the new values from memory.
            prefs.edit().putString(Preferences.FULL_NAME, profile.optString("full_name"))
                    .putString(Preferences.MOBILE, profile.optString("mobile"))
                    .putString(Preferences.PHONE, profile.optString("phone"))
                    .putString(Preferences.EMAIL, profile.optString("email"))
                    .putString(Preferences.ADDREES, profile.optString("address"))
                    .apply();
            show_profile();
        }
    }
}
