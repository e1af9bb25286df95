/*
 * Fetches the time data for the user's children's groups from the school server and hands it to a
 * UniversalCallBack as a JSON string. getGroupTime queues a Volley POST with
 * page=group_mychildern_time and the credentials. The success listener reads the
 * "group_mychildern_time" array into GroupTimeValue objects with Gson and writes them back to a
 * JSON string. It then saves the "working_days" field into the default SharedPreferences before
 * calling onResponse, so a caller can read that preference once onResponse fires. Both listeners
 * call onFinish first.
 */
package com.school.pits_jaww.pitschool.API;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.school.pits_jaww.pitschool.Models.GroupTimeValue;
import com.school.pits_jaww.pitschool.R;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GETGroupTimeWork {
    public void getGroupTime(final Context context, final String USER, final String Password, final UniversalCallBack callBack){
        VolleyStringRequest postRequest = new VolleyStringRequest(Request.Method.POST, "https://track.example/school/school-app/school/mobile/mobileapp.php",
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response)
                    {
                        // response
                        try {

                            callBack.onFinish();

                            JSONObject jsonObject = new JSONObject(response);
                            JSONArray jsonArray = jsonObject.getJSONArray("group_mychildern_time");
                            // The TypeToken supplies the element type that a plain ArrayList class
                            // cannot carry. Without it, Gson would build generic maps instead of
                            // GroupTimeValue objects.
                            Type groupTimeType = new TypeToken<ArrayList<GroupTimeValue>>(){}.getType();
                            ArrayList<GroupTimeValue> groupTimeValues = new Gson().fromJson(jsonArray.toString(), groupTimeType);
                            // Json Array To String
                            String timeData = new Gson().toJson(groupTimeValues);

                            // "working_days" is read after the array has been decoded. If it is
                            // missing, the JSONException skips both the preference write and
                            // onResponse, and onFailure(null) is sent even though the array
                            // parsed.
                            String working_days = jsonObject.getString("working_days").toString();
                            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
                            SharedPreferences.Editor editor = preferences.edit();
                            editor.putString("working_days", working_days);
                            // apply updates the in-memory preferences at once and writes to disk
                            // in the background, so a read made from inside onResponse already
                            // sees the new value.
                            editor.apply();

                            // The string handed on is Gson's re-serialization of the parsed list,
                            // not the raw server text, so a receiver should decode it back with
                            // the same ArrayList<GroupTimeValue> type.
                            callBack.onResponse(timeData);
                        } catch (JsonSyntaxException exp) {
                            callBack.onFailure(null);
                        } catch (JSONException e) {
                            // A missing key or a non-JSON body reports onFailure(null) too.
                            e.printStackTrace();
                            callBack.onFailure(null);
                        }
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                        // error
                        error.printStackTrace();
                        callBack.onFinish();
                        Log.d("onErrorResponse", error.toString()+ "");
                        Log.d("error.getMessage()", error.getMessage()+"");
                        // There is no host-lookup check here. Every NetworkError maps to
                        // group_no_server, while AuthFailureError shares the NetworkError message,
                        // and an error of any other type gets only onFinish.
                        if (error instanceof NetworkError) {
                            String err = context.getString(R.string.group_no_server);
                            callBack.OnError(err);

                        } else if (error instanceof ServerError) {
                            String err = context.getString(R.string.ServerError);
                            callBack.OnError(err);

                        } else if (error instanceof AuthFailureError) {
                            String err = context.getString(R.string.NetworkError);
                            callBack.OnError(err);

                        } else if (error instanceof ParseError) {
                            String err = context.getString(R.string.ParseError);
                            callBack.OnError(err);

                        } else if (error instanceof NoConnectionError) {
                            String err = context.getString(R.string.NetworkError);
                            callBack.OnError(err);

                        } else if (error instanceof TimeoutError) {
                            String err = context.getString(R.string.TimeoutError);
                            callBack.OnError(err);

                        }
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams()throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                // Unlike the status request, no group id is sent; only the page name and the
                // credentials go in the body.
                params.put("page", "group_mychildern_time");
                params.put("USER", USER);
                params.put("PASS", Password);
                return checkParams(params);
            }

            // Same null-to-empty pass as the status request, so a null username or password is
            // posted as an empty string rather than being left out.
            private Map<String, String> checkParams(Map<String, String> map){
                Iterator<Map.Entry<String, String>> it = map.entrySet().iterator();
                while(it.hasNext()){
                    Map.Entry<String, String> pairs = it.next();
                    if(pairs.getValue()==null){
                        map.put(pairs.getKey(), "");
                    }
                }
                return map;
            }
        };

// add it to the RequestQueue
        VolleySingleton.getInstance(context).addToRequestQueue(postRequest);
    }

}
