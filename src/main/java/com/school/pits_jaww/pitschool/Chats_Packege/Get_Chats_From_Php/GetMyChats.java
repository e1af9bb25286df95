/*
 * Fetches the signed-in parent's chat list from the server in the background and hands the parsed
 * result to a MyChatsDelegate on the UI side. The constructor may show a wait dialog at once,
 * before execute is called. doInBackground posts the parent id, parses the reply as a JSON array
 * and builds one MyChat per element. onPostExecute closes the dialog and calls the delegate only
 * when a list came back.
 */
package com.school.pits_jaww.pitschool.Chats_Packege.Get_Chats_From_Php;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;

import com.school.pits_jaww.pitschool.Chats_Packege.MyChat;
import com.school.pits_jaww.pitschool.Utils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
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

public class GetMyChats extends AsyncTask<Object, Object, ArrayList<MyChat>> {

    /**
     * Stays null unless the constructor was asked to show the wait dialog; onPostExecute checks
     * for null before dismissing.
     */
    private AlertDialog dialog;
    private ArrayList<MyChat> myChats = new ArrayList<>();


    private MyChatsDelegate delegate = null;
    private Context _context;
    private Activity activity;


    /**
     * The wait dialog is shown here during construction, so it is already visible before the task
     * starts.
     */
    public GetMyChats(Context context, MyChatsDelegate delegate , Activity activity, boolean isShowWait) {
        this._context = context;
        this.delegate = delegate;

        if(isShowWait) {
            dialog = Utils.show_wait_loading(context);
            dialog.show();
        }
        this.activity=activity;
    }

    @Override
    protected ArrayList<MyChat> doInBackground(Object... params) {

        // Encoding, protocol, I/O and JSON parse failures each return null, and onPostExecute then
        // makes no delegate call.
        try {

            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost("https://school-track.example/school/school-portal/school/teacher_mobile/getAllChats_parent.php");

            SharedPreferences sharedPEf = PreferenceManager.getDefaultSharedPreferences(_context);
            // The parent id is read from the default preferences under "userName"; if it is
            // absent, an empty string is posted.
            String parent_id = sharedPEf.getString("userName", "");


            // Add your data
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);

            nameValuePairs.add(new BasicNameValuePair("parentid", parent_id));

            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

            // Execute HTTP Post Request
            HttpResponse response = httpclient.execute(httppost);
            HttpEntity entity = response.getEntity();
            // The list is rebuilt on every run, so a reused instance never keeps chats from an
            // earlier fetch.
            myChats = new ArrayList<MyChat>();


            if (entity != null) {
                String result = EntityUtils.toString(entity);
                if (result != null) {

                    // The reply must be a top-level JSON array; an object or any other text throws
                    // JSONException, which ends in null.
                    JSONArray jsonArray = new JSONArray(result);

                    for (int i = 0; i < jsonArray.length(); i++) {

                        JSONObject object = jsonArray.getJSONObject(i);
                        // optString gives an empty string for a missing key, so an element with
                        // absent fields still becomes a MyChat.
                        String chatId = object.optString("chatId");

                        String sideBId = object.optString("sideBId");
                        String sideBName = object.optString("sideBName");
                        String lastMsg = object.optString("lastMsg");
                        String materialId = object.optString("materialId");

                        String gid = object.optString("gid");
                        String gname = object.optString("gname");

                        String response_isGroup = object.optString("isGroup");


                        boolean isGroup=false;
                        // Only the exact string "1" marks a group chat; "0", "true", a missing
                        // field or any other value gives false.
                        if (response_isGroup.equals("1"))
                            isGroup = true;
                        else isGroup=false;

                        MyChat myChat = new MyChat(chatId,materialId,sideBId,sideBName,lastMsg,gid,gname,isGroup);
                        myChats.add(myChat);

                    }

                    // An empty array returns an empty list, which replaces the shown chats.
                    return myChats;

                }
            }
            //entity can be null
            return null;

        } catch (UnsupportedEncodingException e) {

            return null;
        } catch (ClientProtocolException e) {

            return null;
        } catch (IOException e) {

            e.printStackTrace();
            return null;
        }catch (org.json.JSONException e) {
            return null;
        }

    }


    @Override
    protected void onPostExecute(ArrayList<MyChat> myChats) {

        // The dialog is dismissed only while it is showing and the activity is not finishing.
        if (dialog!=null && dialog.isShowing() && !activity.isFinishing())
            dialog.dismiss();

        // Null (any error) ends here with no delegate call.
        if (myChats!=null){

            // Runs on the UI thread with the full list, which may be empty.
            delegate.processFinish(myChats);
            super.onPostExecute(myChats);
        }

    }

}
