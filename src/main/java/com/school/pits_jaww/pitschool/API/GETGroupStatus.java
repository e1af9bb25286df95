/*
 * Sends a group-status query to the school server with Volley and reports the answer through a
 * UniversalCallBack. getGroupStatus builds a POST whose form fields come from getParams, queues it
 * on the VolleySingleton queue and returns at once, so the result arrives later on one of the two
 * listeners. Both listeners call onFinish first. The success listener then calls either onResponse
 * with the "isactive" string or onFailure(null). The error listener then calls OnError with a
 * localized message, but an error type not tested below gets only onFinish.
 */
package com.school.pits_jaww.pitschool.API;

import android.content.Context;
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
import com.google.gson.JsonSyntaxException;
import com.school.pits_jaww.pitschool.R;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GETGroupStatus {
    public void getGroupStatus(final Context context, final String USER, final String Password, final String groupid, final UniversalCallBack callBack){
        VolleyStringRequest postRequest = new VolleyStringRequest(Request.Method.POST, "https://track.example/school/school-app/school/mobile/mobileapp.php",
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response)
                    {
                        // response
                        try {

                            // onFinish runs before parsing, so the caller always gets it ahead of
                            // both onResponse and onFailure.
                            callBack.onFinish();

                            JSONObject jsonObject = new JSONObject(response);
                            // The value is passed to onResponse unchanged as a string, for example
                            // {"isactive":"yes"} hands on "yes".
                            String isactive = jsonObject.getString("isactive").toString();
                            callBack.onResponse(isactive);
                        } catch (JsonSyntaxException exp) {
                            callBack.onFailure(null);
                        } catch (JSONException e) {
                            // A missing "isactive" key or a non-JSON body reports onFailure(null)
                            // too.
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
                        // The host-lookup test on the message runs before any type check, so an
                        // unresolvable server gets group_no_server whatever class the error has.
                        if(error.getMessage() != null && error.getMessage().contains("UnknownHostException")){
                            String err = context.getString(R.string.group_no_server);
                            callBack.OnError(err);

                        }else if (error instanceof NetworkError) {
                            String err = context.getString(R.string.group_no_internet);
                            callBack.OnError(err);
                        } else if (error instanceof ServerError) {
                            String err = context.getString(R.string.ServerError);
                            callBack.OnError(err);

                        } else if (error instanceof AuthFailureError) {
                            String err = context.getString(R.string.group_no_internet);
                            callBack.OnError(err);

                        } else if (error instanceof ParseError) {
                            String err = context.getString(R.string.ParseError);
                            callBack.OnError(err);

                        } else if (error instanceof NoConnectionError) {
                            String err = context.getString(R.string.group_no_internet);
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
                // The body carries page=group_status plus the credentials and group id, and any
                // null among them is turned into an empty string by checkParams before the map is
                // returned.
                Map<String, String> params = new HashMap<String, String>();
                params.put("page", "group_status");
                params.put("USER", USER);
                params.put("PASS", Password);
                params.put("group_id", groupid);
                return checkParams(params);
            }

            // Replaces each null value with "". A put on a key that is already present only swaps
            // its value, so the HashMap is not structurally changed and the iterator carries on.
            // For example, a null groupid goes out as group_id="".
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
