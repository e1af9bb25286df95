/*
 * Fetches the parent's saved locations in the background: doInBackground posts through
 * Utils.post_page and turns each entry of the "Loc_children" array into a Geof_parent, and
 * onPostExecute passes the list, or null, to the delegate on the UI thread.
 */
package com.school.pits_jaww.pitschool.Parent_Geof.Get_GEOF;

import android.content.Context;
import android.os.AsyncTask;

import com.school.pits_jaww.pitschool.Utils;
import com.school.pits_jaww.pitschool.listview.Geof_parent;

import java.io.IOException;
import java.util.ArrayList;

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
            String answer = Utils.post_page(_username, _password, "Loc_children");
            if (answer == null)
                return null;
            // A missing array or malformed JSON fails the whole request with null rather than a
            // partial list; optString fills missing fields with "". An empty array gives an empty
            // list, which the delegate can tell apart from null.
            JSONArray array = new JSONObject(answer).getJSONArray("Loc_children");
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
        // The delegate is called on failure too, so it must handle null.
        delegate.processFinish(result);
    }
}
