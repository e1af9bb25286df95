/*
 * Logs a parent in against the server in the background and reports the server's "success" value
 * to a callback. doInBackground posts the user name and password, and adds redirect, key and imei
 * when send_token is true. It reads the first entry of the "login_result" array, saves its
 * "android" and "language" values and the imei in default shared preferences, and returns
 * "success". onPostExecute passes that string, or null after any failure, to the delegate if one
 * is set.
 */
package com.school.pits_jaww.pitschool.Login;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Login_Firebase extends AsyncTask<Void, Void, String> {

    /**
     * Public, so it can be replaced before execute; left null, the result is dropped.
     */
    public AsyncResponseLogin delegate = null;
    private String _userName;
    private String _password;
    private String _imei;
    private String _token;
    private boolean send_token;
    private Context context;

    /**
     * With this constructor _imei and _token stay null, and the null _imei is still written under
     * "imei" after a good reply.
     */
    public Login_Firebase(String userName, String password, AsyncResponseLogin deleg, Context con, boolean send) {
        this._userName = userName;
        this._password = password;
        this.delegate = deleg;
        this.context = con;
        this.send_token = send;
    }

    public Login_Firebase(String userName, String password, String imei, String refreshedToken, AsyncResponseLogin deleg, Context con, boolean send) {
        this._userName = userName;
        this._password = password;
        this._imei = imei;
        this._token = refreshedToken;
        this.delegate = deleg;
        this.context = con;
        this.send_token = send;
    }


    @Override
    protected String doInBackground(Void... params) {


        String postReceiverUrl = "https://tracker.example/mobile/loginclean_parent.php";
        HttpClient httpClient = new DefaultHttpClient();
        HttpPost httpPost = new HttpPost(postReceiverUrl);
        String StrReturn;
        try {
            // add data
            List<NameValuePair> nameValuePairs = new ArrayList<>(4);

            nameValuePairs.add(new BasicNameValuePair("USER", _userName));
            nameValuePairs.add(new BasicNameValuePair("PASS", _password));

            // Only in this case are the token and imei posted along with the credentials.
            if (send_token) {
                nameValuePairs.add(new BasicNameValuePair("redirect", "0"));
                nameValuePairs.add(new BasicNameValuePair("key", _token));
                nameValuePairs.add(new BasicNameValuePair("imei", _imei));
            }

            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

            // execute https post request
            HttpResponse response = httpClient.execute(httpPost);
            HttpEntity resEntity = response.getEntity();

            if (resEntity != null) {
                StrReturn = EntityUtils.toString(resEntity);

                if (StrReturn != null) {

                    //get objects from json
                    JSONObject jsonObject = new JSONObject(StrReturn);
                    JSONArray jArray = jsonObject.getJSONArray("login_result");
                    // Only the first result entry is read; an empty array or a missing field
                    // throws JSONException, and the task returns null.
                    JSONObject loginResult = jArray.getJSONObject(0);
                    String success = loginResult.getString("success");
                    String gooele_play_v = loginResult.getString("android");
                    String language = loginResult.getString("language");

                    //save application version, language and imei in shared preferences
                    SharedPreferences app_shared = PreferenceManager.getDefaultSharedPreferences(context);
                    // Preferences are written only after all three fields were read, so a partial
                    // reply changes nothing stored.
                    SharedPreferences.Editor shard_edit = app_shared.edit();
                    shard_edit.putString("gooele_play_v", gooele_play_v);
                    // The language goes under the key "E", which other code must read with that
                    // same key.
                    shard_edit.putString("E", language);
                    shard_edit.putString("imei", _imei);
                    // apply saves asynchronously, so the values may not be on disk yet when the
                    // delegate runs.
                    shard_edit.apply();

                    return success;

                }
            }

        } catch (UnsupportedEncodingException e) {
            return null;
        } catch (ClientProtocolException e) {
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } catch (JSONException e) {
            return null;
        }
        // A response with no entity also yields null.
        return null;
    }

    @Override
    protected void onPostExecute(String result) {
        // Called on the UI thread; the delegate must handle a null result.
        if (delegate != null)
            delegate.processFinish(result);

    }

}
