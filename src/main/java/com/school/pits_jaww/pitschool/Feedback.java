/*
 * Sends a star rating and a comment to the server. onClick checks the network and that the comment
 * is not blank, reads the stored user name and password, and starts Send_Feedback. The task shows
 * the progress bar, posts a form on a pool thread and reports the outcome. Only a reply body of
 * exactly "1" counts as success.
 */
package com.school.pits_jaww.pitschool;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RatingBar;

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
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * Sends a rating and a comment to the server.
 */
public class Feedback extends Fragment implements View.OnClickListener {
    /**
     * The root view is kept so the task can show and hide the progress bar after onCreateView has
     * returned.
     */
    private View view;
    private RatingBar rating;
    private EditText comment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_feedback, container, false);
        rating = view.findViewById(R.id.rating);
        comment = view.findViewById(R.id.comment);
        view.findViewById(R.id.btn_send).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        if (!Utils.isOnline(getContext())) {
            Utils.show_custom_msg(getContext(), getActivity(), getString(R.string.str8));
            return;
        }
        String text = comment.getText().toString().trim();
        if (text.isEmpty()) {
            // Flags the field and sends nothing while the comment is blank after trimming.
            comment.setError("");
            return;
        }
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        // The rating is truncated to a whole number, so 3.5 stars is sent as "3"; missing stored
        // credentials are sent as "".
        new Send_Feedback(prefs.getString("userName", ""), prefs.getString("password", ""),
                String.valueOf((int) rating.getRating()), text).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @SuppressLint("StaticFieldLeak")
    private class Send_Feedback extends AsyncTask<Object, Object, String> {
        private String _userName, _password, _rate, _comment;

        private Send_Feedback(String userName, String password, String rate, String comment) {
            _userName = userName;
            _password = password;
            _rate = rate;
            _comment = comment;
            // The constructor runs on the UI thread, so the progress bar appears before the
            // request starts; onPostExecute hides it again.
            view.findViewById(R.id.linlaHeaderProgress).setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(Object... objects) {
            try {
                HttpClient httpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost(Preferences.URL_ALL + "/mobileapp.php");
                List<NameValuePair> nameValuePairs = new ArrayList<>(5);
                nameValuePairs.add(new BasicNameValuePair("USER", _userName));
                nameValuePairs.add(new BasicNameValuePair("PASS", _password));
                nameValuePairs.add(new BasicNameValuePair("page", "feedback"));
                nameValuePairs.add(new BasicNameValuePair("rate", _rate));
                nameValuePairs.add(new BasicNameValuePair("comment", _comment));
                // The five fields are encoded as UTF-8 form data, so non-ASCII comments reach the
                // server intact.
                httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
                HttpEntity entity = httpClient.execute(httpPost).getEntity();
                // A reply without a body, or any IOException, gives null, which onPostExecute
                // reports as a failure.
                return entity == null ? null : EntityUtils.toString(entity).trim();
            } catch (IOException e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(String result) {
            // If the fragment was detached while the request ran, getString and the views are no
            // longer usable, so the result is dropped.
            if (!isAdded())
                return;
            view.findViewById(R.id.linlaHeaderProgress).setVisibility(View.GONE);
            // Calling equals on the constant also handles a null result without a separate check.
            if ("1".equals(result)) {
                comment.setText("");
                Utils.show_custom_msg(getContext(), getActivity(), getString(R.string.str21));
            } else {
                Utils.show_custom_msg(getContext(), getActivity(), getString(R.string.str5));
            }
        }
    }
}
