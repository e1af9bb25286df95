package com.school.pits_jaww.pitschool.API;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

/**
 * The app's Volley string request; callers give the form fields through getParams.
 */
public class VolleyStringRequest extends StringRequest {

    public VolleyStringRequest(int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
    }
}
