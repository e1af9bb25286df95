/*
 * Sends one geofence record for a student to the server in a background task and reports whether
 * it was accepted. The constructor stores the values and shows a wait dialog. doInBackground posts
 * them UTF-8 encoded with page "parnet_geof" and returns "1" only when the reply body is exactly
 * "1", else "0". onPostExecute closes the dialog and always calls the delegate, which gets null
 * after an encoding, protocol or I/O failure.
 */
package com.school.pits_jaww.pitschool.Parent_Geof;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.support.v7.app.AlertDialog;

import com.school.pits_jaww.pitschool.Utils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * php for send data geof long lat
 */

public class SEND_GEOF_PHP extends AsyncTask<Object, Object, String> {

    /**
     * loc_time holds the data_all constructor argument and is posted as "location_time".
     */
    private String _username, _password, stdid, lon, lat, name_geof, id_geof, flag, loc_time;
    private Activity activity;
    private AlertDialog dialog;
    private AsyncResponseRes_GEOF delegate;

    /**
     * The map context is only used to build the wait dialog.
     */
    public SEND_GEOF_PHP(String username, String password, String stdid, String lon, String lat, String name_geof, String id_geof, String flag, Context map, AsyncResponseRes_GEOF delegate, String data_all, Activity activity) {

        this._username = username;
        this._password = password;
        this.stdid = stdid;
        this.lon = lon;
        this.lat = lat;
        this.name_geof = name_geof;
        this.id_geof = id_geof;
        this.flag = flag;
        this.loc_time = data_all;
        // Shown from the constructor, so the task must be built on the UI thread.
        this.dialog = Utils.show_wait_loading(map);
        dialog.show();
        this.delegate = delegate;
        this.activity = activity;
    }

    @Override
    protected String doInBackground(Object... params) {

        String postReceiverUrl = "https://tracker.example/mobile/mobileapp.php";
        HttpClient httpClient = new DefaultHttpClient();
        HttpPost httpPost = new HttpPost(postReceiverUrl);
        String StrReturn, STRone;
        try {
            // add data
            List<NameValuePair> nameValuePairs = new ArrayList<>(10);

            nameValuePairs.add(new BasicNameValuePair("USER", _username));
            nameValuePairs.add(new BasicNameValuePair("PASS", _password));
            nameValuePairs.add(new BasicNameValuePair("page", "parnet_geof"));
            nameValuePairs.add(new BasicNameValuePair("stdid", stdid));
            nameValuePairs.add(new BasicNameValuePair("lon", lon));
            nameValuePairs.add(new BasicNameValuePair("lat", lat));
            nameValuePairs.add(new BasicNameValuePair("name_geof", name_geof));
            nameValuePairs.add(new BasicNameValuePair("id_geof", id_geof));
            nameValuePairs.add(new BasicNameValuePair("flag", flag));
            nameValuePairs.add(new BasicNameValuePair("location_time", loc_time));

            // UTF-8 is passed so non-ASCII geofence names are encoded in it rather than in the
            // entity's default charset.
            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

            // execute HTTPS post request
            HttpResponse response = httpClient.execute(httpPost);
            HttpEntity resEntity = response.getEntity();

            if (resEntity != null) {
                StrReturn = EntityUtils.toString(resEntity);
                if (StrReturn != null) {
                    STRone = StrReturn;
                    if (STRone != null) {
                        // The match is exact, so a body such as "1" with a trailing newline or
                        // space gives "0".
                        if (STRone.equals("1"))
                            return "1";
                        else
                            return "0";
                    }
                }

            }

        } catch (UnsupportedEncodingException e) {
            return null;
        } catch (ClientProtocolException e) {
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        // A response with no entity gives "0" rather than null, so only thrown exceptions produce
        // null.
        return "0";
    }

    @Override
    protected void onPostExecute(String result) {
        // The dialog is left open if the activity is already finishing.
        if (dialog != null && dialog.isShowing() && !activity.isFinishing())
            dialog.dismiss();
        // The delegate is called even when the activity is finishing and even with a null result.
        delegate.processFinish(result);
    }


}
