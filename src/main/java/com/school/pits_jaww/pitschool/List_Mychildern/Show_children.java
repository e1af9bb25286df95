/*
 * Fetches the parent's students from the server in a background task, pairs each one with a name
 * kept on the device, and hands the rows to a callback. The constructor shows a wait dialog at
 * once. doInBackground posts the credentials with page "students", reads the "students" JSON
 * array, loads the stored children and builds one RowItem per student. onPostExecute closes the
 * dialog and calls the delegate only for a non-empty list. Any encoding, network or JSON failure
 * gives null, so the delegate is not called.
 */
package com.school.pits_jaww.pitschool.List_Mychildern;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.support.v7.app.AlertDialog;

import com.school.pits_jaww.pitschool.Database.Insert_MyChildern;
import com.school.pits_jaww.pitschool.R;
import com.school.pits_jaww.pitschool.Utils;
import com.school.pits_jaww.pitschool.listview.RowItem;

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

public class Show_children extends AsyncTask<Object, Object, List<RowItem>> {

    private String _username;
    private String _password;
    /**
     * Filled in doInBackground, and this same list is what onPostExecute receives.
     */
    private List<RowItem> rowItems;
    @SuppressLint("StaticFieldLeak")
    private Context _context;
    private AlertDialog dialog;
    private Activity activity;
    private AsyncResponseMychi delegate;

    public Show_children(String username, String password, Context context, AsyncResponseMychi delegate, Activity activity) {

        rowItems = new ArrayList<>();
        this._username = username;
        this._password = password;
        this._context = context;
        this.delegate = delegate;
        // The dialog is shown from the constructor, so the task must be built on the UI thread; it
        // stays up until onPostExecute.
        this.dialog = Utils.show_wait_loading(_context);
        dialog.show();
        this.activity = activity;
    }


    @Override
    protected List<RowItem> doInBackground(Object... params) {

        String postReceiverUrl = "https://tracker.example/mobile/mobileapp.php";
        HttpClient httpClient = new DefaultHttpClient();
        HttpPost httpPost = new HttpPost(postReceiverUrl);
        String StrReturn;
        try {
            // add data
            List<NameValuePair> nameValuePairs = new ArrayList<>(4);

            nameValuePairs.add(new BasicNameValuePair("USER", _username));
            nameValuePairs.add(new BasicNameValuePair("PASS", _password));
            nameValuePairs.add(new BasicNameValuePair("page", "students"));

            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

            // execute HTTP post request
            HttpResponse response = httpClient.execute(httpPost);
            HttpEntity resEntity = response.getEntity();

            if (resEntity != null) {

                StrReturn = EntityUtils.toString(resEntity);

                if (StrReturn != null) {
                    JSONObject jsonObject = new JSONObject(StrReturn);
                    JSONArray jArray = jsonObject.getJSONArray("students");

                    //get all children from SQLite
                    Insert_MyChildern my_childern = new Insert_MyChildern(_context);
                    List<RowItem> list_mychiler = null;
                    try {
                        // If the stored children cannot be read, the whole task returns null and
                        // no rows are delivered, even when the server reply was good.
                        list_mychiler = my_childern.All_Childern();
                    } catch (Exception e) {
                        return null;
                    }

                    // Extract data from json and store into ArrayList as class objects
                    for (int i = 0; i < jArray.length(); i++) {
                        JSONObject json_data = jArray.getJSONObject(i);
                        // Name kept on the device for this stid, or "0" when no stored child has
                        // that id.
                        String cost_name = cus_name(list_mychiler, json_data.optString("stid"));

                        // The server's relative image value is appended to the mobile folder
                        // address; a missing "image" gives "" from optString, so the address ends
                        // at the folder.
                        String my_photo = "https://tracker.example/mobile/" + json_data.optString("image");
                        // The drawable id is passed as its decimal string, not as an int.
                        RowItem item = new RowItem(String.valueOf(R.drawable.school_main), //image id
                                json_data.optString("name"), json_data.optString("stid"), cost_name, my_photo);

                        rowItems.add(item);
                    }

                    return rowItems;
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
        // Reached when the response has no entity, so the caller gets null here as well.
        return null;
    }


    @Override
    protected void onPostExecute(List<RowItem> result) {
        // The dialog is dismissed only while the activity is not finishing, and any exception from
        // dismiss is ignored.
        if (dialog != null && dialog.isShowing() && !activity.isFinishing())
            try {
                dialog.dismiss();
            } catch (Exception e) {
            }
        // A server reply with zero students also skips the delegate, so the caller cannot tell an
        // empty list from a failure.
        if (result != null && result.size() > 0) {
            delegate.processFinish(result);
            super.onPostExecute(result);
        }

    }


    /**
     * read cus name for id from the stored children list.
     */
    private String cus_name(List<RowItem> select_name, String for_id) {
        // Matching is by the whole stored id. The last matching row wins, and no match leaves "0".
        String name = "0";
        for (int it = 0; it < select_name.size(); it++)
            if (select_name.get(it).getid().equals(for_id)) {
                name = select_name.get(it).getcust_name();
            }
        return name;
    }

}
