package com.school.pits_jaww.pitschool.Parent_Geof.Get_GEOF;

import android.content.Context;
import android.os.AsyncTask;

import com.school.pits_jaww.pitschool.Preferences;
import com.school.pits_jaww.pitschool.listview.Geof_parent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts page=Loc_children and hands the parent's saved locations to the delegate.
 */
public class Get_geofs extends AsyncTask<Object, Object, ArrayList<Geof_parent>> {
    private String _username;
    private String _password;
    private AsyncResponseRes_GET_GEOF delegate;

    public Get_geofs(String username, String password, Context context, AsyncResponseRes_GET_GEOF delegate) {
        this._username = username;
        this._password = password;
        this.delegate = delegate;
    }

    @Override
    protected ArrayList<Geof_parent> doInBackground(Object... params) {
        try {
            HttpClient httpClient = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost(Preferences.URL_ALL + "/mobileapp.php");
            List<NameValuePair> nameValuePairs = new ArrayList<>(3);
            nameValuePairs.add(new BasicNameValuePair("USER", _username));
            nameValuePairs.add(new BasicNameValuePair("PASS", _password));
            nameValuePairs.add(new BasicNameValuePair("page", "Loc_children"));
            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            HttpEntity entity = httpClient.execute(httpPost).getEntity();
            if (entity == null)
                return null;
            JSONArray array = new JSONObject(EntityUtils.toString(entity)).getJSONArray("Loc_children");
            ArrayList<Geof_parent> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.getJSONObject(i);
                list.add(new Geof_parent(obj.optString("id_geof"), obj.optString("name_geof"), obj.optString("value"),
                        obj.optString("lon"), obj.optString("lat"), obj.optString("stdid"), obj.optString("location_time")));
            }
            return list;
        } catch (IOException | JSONException e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(ArrayList<Geof_parent> result) {
        delegate.processFinish(result);
    }
}
