/*
 * Fetches the user's language code from a server in the background and stores it under preference
 * "E", which Google_map reads to choose Arabic ("0") or English. lan reads the stored credentials,
 * starts Langvalue on the thread pool and returns bb without waiting for the task.
 */
package com.school.pits_jaww.pitschool;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;

public class Lang {
    public String bb;


    public String lan() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(PitsTrackMain.getInstance());
        String name = prefs.getString("userName", "");
        String pass = prefs.getString("password", "");
        Langvalue langvalue = new Langvalue(name, pass);
        langvalue.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return bb;
    }


    /**
     * An inner class, so each instance is tied to the Lang that started it.
     */
    public class Langvalue extends AsyncTask<Void, Void, Void> {
        private String _userName;
        private String _password;

        public Langvalue(String name, String pass) {
            this._userName = name;
            this._password = pass;
        }

        @Override
        protected Void doInBackground(Void... params) {
            String data = "";
            try {
                URL url = null;
                // The credentials are URL-encoded into the query string, so the request body stays
                // empty.
                String push_url = "https://tracker.example/school/app/school/mobile/lan.php?USER=" + URLEncoder.encode(_userName, "UTF-8") + "&PASS=" + URLEncoder.encode(_password, "UTF-8");
                push_url = push_url.replaceAll(" ", "");
                url = new URL(push_url);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                // A POST with the empty data string as its body.
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
                wr.write(data);
                wr.flush();
                BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                String line = reader.readLine();
                // an empty or one-character reply holds no language: "E" stays as it is
                String sb = line != null && line.length() > 1 ? line.substring(1, 2) : null;
                wr.close();
                reader.close();
                if (sb == null)
                    return null;

                Log.d("line", sb);
                SharedPreferences _prefs = PreferenceManager.getDefaultSharedPreferences(PitsTrackMain.getInstance());
                SharedPreferences.Editor edit = _prefs.edit();
                // Only the second character of the first line is kept; for example, a first line
                // of "[0]" stores "0".
                String str = sb;
                edit.putString("E", str);
                // commit writes synchronously, which blocks only this background thread.
                edit.commit();
            } catch (ProtocolException e1) {
                e1.printStackTrace();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }
    }
}
