/*
 * Shows one chat thread, either a one-to-one conversation or a read-only group, and lets the user
 * post replies to the one-to-one kind. On creation it reads the thread identity from the launching
 * intent, builds the list adapter and starts a ChatMessagesList task that posts the thread ids to
 * the server, parses the returned JSON array on a background thread and refills the adapter on the
 * UI thread. Sending adds the message to the adapter at once and then runs a SendMessage task
 * whose answer updates the adapter's send state. A local broadcast named after the package
 * triggers a quiet reload, and onStop cancels any task still running.
 */
package com.school.pits_jaww.pitschool.Chats_Packege;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.school.pits_jaww.pitschool.ALL;
import com.school.pits_jaww.pitschool.ContextWrapper;
import com.school.pits_jaww.pitschool.R;
import com.school.pits_jaww.pitschool.Utils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.http.HttpEntity;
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

public class ChatMessagesActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Locale used only by get_timestamp's parser, so parsing does not follow the device or app
     * language.
     */
    private Locale local = new Locale("en-US");
    private ChatMessagesAdapter chatMessagesAdapter;
    private String user, pass;
    private LinearLayout linlaHeaderProgress;
    private ListView list_msg;
    private SharedPreferences prefs;
    private Button button_send;
    private CardView layout_send;
    private EditText chatbox;
    /**
     * Holds the latest load task so onStop can cancel it; each reload replaces it with a new task.
     */
    private ChatMessagesList chatMessages_list = null;
    /**
     * Holds the latest send task so onStop can cancel it.
     */
    private SendMessage report_reply_send = null;
    /**
     * Chosen once from the intent; it selects the group or one-to-one branch in loading, sending,
     * the menu and the visibility of the send bar.
     */
    private boolean isGroup = false;
    private String groupId, groupName;
    private String teacherId, teacherName, chatId;
    private String materialId;
    private MenuItem replyMenuItem;
    private SwipeRefreshLayout refreshreport2;
    private boolean isFromChatsPage = false;

    /**
     * Requires intent extras, because getExtras() is dereferenced directly. Group threads need
     * groupName and groupId; one-to-one threads need teacherId, teacherName and chatId.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout._replay);


        // Registered before any view exists and removed in onDestroy. Any local broadcast whose
        // action equals the package name reloads this thread.
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver,
                new IntentFilter(getPackageName()));

        isGroup = getIntent().getExtras().getBoolean("isGroup");
        materialId = getIntent().getExtras().getString("materialId");
        isFromChatsPage = getIntent().getExtras().getBoolean("isFromChatsPage");

        if (isGroup) {
            groupName = getIntent().getExtras().getString("groupName");
            groupId = getIntent().getExtras().getString("groupId");
            getSupportActionBar().setTitle(groupName);
        } else {

            teacherId = getIntent().getExtras().getString("teacherId");
            teacherName = getIntent().getExtras().getString("teacherName");
            chatId = getIntent().getExtras().getString("chatId");
            getSupportActionBar().setTitle(teacherName);

        }

        // The static reference lets other code reach the visible chat screen; onDestroy clears it
        // only while it still points at this instance.
        chatMessagesActivity = this;
        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        //show back button in title bar
         getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Must run after prefs is set, because declaration reads the stored credentials from it.
        declaration();

    }

    /**
     * Wires the views, reads the stored user name and password, attaches the adapter and the
     * pull-to-refresh handler, then starts the first load with the progress header visible.
     */
    public void declaration() {

        ALL.set_number_notification(this);
        chatbox = findViewById(R.id.chatbox);

        user = prefs.getString("userName", "");
        pass = prefs.getString("password", "");


        linlaHeaderProgress = findViewById(R.id.linlaHeaderProgress);

        button_send = findViewById(R.id.button_send);
        layout_send = findViewById(R.id.layout_send);


        // Group threads hide the input bar, so a group can only be answered through the reply menu
        // item, which opens a separate one-to-one thread.
        if (isGroup)
            layout_send.setVisibility(View.GONE);

        button_send.setOnClickListener(this);

        chatMessagesAdapter = new ChatMessagesAdapter(getApplicationContext(), R.layout.replay_right, this);
        list_msg = findViewById(R.id.list_msg);
        list_msg.setAdapter(chatMessagesAdapter);

        refreshreport2 = findViewById(R.id.refreshreport2);
        refreshreport2.setColorSchemeResources(R.color.colorAccent);
        refreshreport2.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                showChatMessages(true);
                // The spinner is stopped as soon as the task is started; progress is then shown by
                // linlaHeaderProgress instead.
                refreshreport2.setRefreshing(false);
            }
        });

        showChatMessages(true);
        set_lang();

    }

    /**
     * Applies the "E" preference to the process default locale and the application resources: "1"
     * gives en-US, "0" gives ar, and any other value, including empty, gives ar.
     */
    private void set_lang() {

        String l = prefs.getString("E", "");
        Locale locale = new Locale("ar");
        switch (l.trim()) {
            case "1":
                locale = new Locale("en-US");
                break;
            case "0":
                locale = new Locale("ar");
                break;
        }
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getApplicationContext().getResources().updateConfiguration(config, null);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.button_send) {
            // The keyboard is hidden even when sendChatMessage ignored empty input.
            sendChatMessage();
            hid();

        }

    }

    public void hid() {
        //hide keyboard

        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Only group threads get a menu, whose reply item is handled in onOptionsItemSelected.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        if (isGroup) {
            getMenuInflater().inflate(R.menu.reply_group, menu);

            replyMenuItem = menu.findItem(R.id.replyMenuItem);

        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Returns false and does nothing for empty text. Otherwise the message appears in the list
     * with state "2" before any network call, the box is cleared, and the text goes to
     * send_msg_img.
     */
    private boolean sendChatMessage() {
        String temp = chatbox.getText().toString();
        if (temp.length() > 0) {
            String username = prefs.getString("userName", "");
            // The user name fills both the sender name and the sender user id, with the teacher as
            // recipient and the current epoch seconds as send time.
            ChatMessage chatMessage = new ChatMessage("", temp, username, "", username, teacherName, teacherId, get_timestamp(), "", "2", "");
            chatMessagesAdapter.add(chatMessage);
            chatbox.setText("");

            send_msg_img(temp + "");
            return true;

        }
        return false;
    }

    /**
     * When offline, no task starts and a message is shown, but the message added by
     * sendChatMessage stays in the list with state "2".
     */
    private void send_msg_img(String msg) {
        if (Utils.isOnline(getApplicationContext())) {
            report_reply_send = new SendMessage(msg);
            report_reply_send.execute();
        } else {
            ALL.show_custom_msg(this, this, getString(R.string.str8));
        }
    }

    /**
     * Turns the current GMT time into whole epoch seconds as text by formatting it with get_time
     * and parsing it back. Milliseconds are lost twice, in the seconds-only pattern and in the
     * division, so a time of 90,500 ms gives "90". A parse failure gives "0".
     */
    private String get_timestamp() {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", local);
        formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
        Date date = null;
        try {
            date = formatter.parse(get_time());
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return String.valueOf(date != null ? date.getTime() / 1000 : 0);
    }

    /**
     * Both format and parse use GMT, so the round trip in get_timestamp does not depend on the
     * device time zone.
     */
    public String get_time() {
        Date d = new Date();
        SimpleDateFormat date = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", new Locale("en-US"));
        date.setTimeZone(TimeZone.getTimeZone("GMT"));
        String formattedDate = date.format(d);
        return formattedDate;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                // Before closing, a screen opened from the chats page asks ChatsFragment to reload
                // the chat list when online; any exception from that call is ignored.
                if (isFromChatsPage) {
                    if (Utils.isOnline(this)) {
                        try {
                            ChatsFragment.getinstance().get_chats(true);
                        } catch (Exception e) {
                        }
                    } else {
                        ALL.show_custom_msg(this, this, getString(R.string.str8));
                    }
                }
                finish();
                return true;

            // Opens another instance of this screen in one-to-one mode, with a title built from
            // the admin label and the group name, empty teacher and chat ids, and the same
            // material id.
            case R.id.replyMenuItem:
                Intent intent = new Intent(this, ChatMessagesActivity.class);
                intent.putExtra("isGroup", false);
                intent.putExtra("teacherName", getString(R.string.admin) + groupName);
                intent.putExtra("teacherId", "");
                intent.putExtra("chatId", "");
                intent.putExtra("materialId", materialId);
                startActivity(intent);

                // Break, not return, so the item is also passed to the superclass handler.
                break;


        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * With reBeckground true the progress header is shown, as on first load and on
     * pull-to-refresh; with false it is hidden, as for broadcast reloads. When offline, no task
     * starts and the current list stays.
     */
    public void showChatMessages(boolean reBeckground) {


        if (Utils.isOnline(getApplicationContext())) {
            if (reBeckground == true) {
                linlaHeaderProgress.setVisibility(View.VISIBLE);
            } else {
                linlaHeaderProgress.setVisibility(View.GONE);
            }

            if (!isGroup)
                chatMessages_list = new ChatMessagesList(teacherId, chatId, user);
            else
                chatMessages_list = new ChatMessagesList(Integer.valueOf(groupId));

            chatMessages_list.execute();
        } else {
            ALL.show_custom_msg(this, this, getString(R.string.str8));
        }
    }

    /**
     * The selection is posted to the list's message queue so it runs after the list has taken in
     * the items just added; without that, the count might not yet match the rows.
     */
    private void scrollMyListViewToBottom() {
        list_msg.post(new Runnable() {
            @Override
            public void run() {
                // Select the last row so it will scroll into view...
                if (chatMessagesAdapter.getCount() > 0) {

                    list_msg.setSelection(chatMessagesAdapter.getCount() - 1);
                }
            }
        });
    }

    /**
     * Loads one thread. Its result is null on any failure or empty response body, "0" for an empty
     * JSON array and "1" when at least one message was parsed into list.
     */
    private class ChatMessagesList extends AsyncTask<Object, Object, String> {

        /**
         * Filled on the background thread and read only in onPostExecute, after doInBackground has
         * finished.
         */
        List<ChatMessage> list = new ArrayList<ChatMessage>();
        private int groupId;
        private boolean isGroup = false;
        private SharedPreferences prefs;
        private String chatId, userId, teacherId;

        public ChatMessagesList(int groupId) {
            super();
            this.groupId = groupId;
            isGroup = true;
            prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        }

        public ChatMessagesList(String teacherId, String chatId, String userId) {
            super();
            this.teacherId = teacherId;
            this.chatId = chatId;
            this.userId = userId;
            prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        }

        /**
         * Posts requestedFrom and mid for every thread, then chatId with isParent=1 for one-to-one
         * threads or gid for groups. The body must be a JSON array of message objects; any other
         * body ends in the JSONException branch and returns null.
         */
        @Override
        protected String doInBackground(Object... params) {
            String ret = null;
            try {

                HttpClient hc = new DefaultHttpClient();
                HttpPost post = new HttpPost("https://schoolapp.example/school/teacher_mobile/getMessages.php");

                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(4);

                nameValuePairs.add(new BasicNameValuePair("requestedFrom", userId));
                nameValuePairs.add(new BasicNameValuePair("mid", materialId));

                if (!isGroup) {
                    nameValuePairs.add(new BasicNameValuePair("chatId", chatId));
                    nameValuePairs.add(new BasicNameValuePair("isParent", "1"));
                } else {
                    nameValuePairs.add(new BasicNameValuePair("gid", String.valueOf(groupId)));
                }

                post.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

                HttpEntity re = hc.execute(post).getEntity();
                if (re == null) {
                    return null;
                }
                ret = EntityUtils.toString(re);

                if (ret != null) {
                    JSONArray jsonlist = new JSONArray(ret);
                    // Stays "0" only if the loop body never runs, which separates an empty thread
                    // from a failed load.
                    ret = "0";

                    for (int i = 0; i < jsonlist.length(); i++) {

                        ret = "1";
                        JSONObject jsobj = jsonlist.getJSONObject(i);

                        String msgId = jsobj.optString("msgId");
                        String text = jsobj.optString("text");
                        String fromName = jsobj.optString("fromName");
                        String fromId = jsobj.optString("fromId");
                        String fromUserId = jsobj.optString("fromUserId");
                        String toName = jsobj.optString("toName");
                        String toId = jsobj.optString("toId");
                        String sendTime = jsobj.optString("sendTime");
                        String seenTime = jsobj.optString("seenTime");
                        String image = jsobj.optString("image");
                        // The server path is prefixed to every image value, including an empty
                        // one, since optString returns an empty string for a missing key.
                        image = "https://schoolapp.example/school/teacher_mobile/" + image;

                        ChatMessage cm = new ChatMessage(msgId, text, fromName, fromId, fromUserId,
                                toName, toId, sendTime, seenTime, "1", image);

                        list.add(cm);
                    }
                }
                return ret;
            } catch (UnsupportedEncodingException e) {
                return null;
            } catch (ClientProtocolException e) {
                return null;
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            } catch (JSONException e) {
                return null;
            } catch (Exception e) {
                return null;
            }
        }

        /**
         * A null result leaves the old list in place. "0" empties it, and "1" replaces it with the
         * parsed messages and scrolls to the last one.
         */
        @Override
        protected void onPostExecute(String result) {
            if (result != null)
                chatMessagesAdapter.clear_all();
            linlaHeaderProgress.setVisibility(View.GONE);
            if (result != null && list.size() > 0) {
                for (int i = 0; i < list.size(); i++) {
                    chatMessagesAdapter.add(list.get(i));
                }
                scrollMyListViewToBottom();

            }
        }
    }

    // send msg to teacher
    private class SendMessage extends AsyncTask<Object, Object, String> {

        /**
         * The sender name is read once, when the task is built.
         */
        private String _msg, parentUsername;
        private SharedPreferences prefs;

        public SendMessage(String m) {
            super();
            _msg = m;
            prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            parentUsername = prefs.getString("userName", "");
        }

        /**
         * Posts mid, sender, msg, chatId and isParent=1. Group threads send an empty chatId,
         * although their send bar is hidden. The reply is reduced to "0" if it contains the
         * character 0 anywhere, else "1"; for example, "10" becomes "0" and "ok" becomes "1".
         */
        @Override
        protected String doInBackground(Object... params) {
            String ret = null;
            try {

                HttpClient hc = new DefaultHttpClient();
                HttpPost post = new HttpPost("https://schoolapp.example/school/teacher_mobile/sendMessage.php");

                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(6);
                nameValuePairs.add(new BasicNameValuePair("mid", materialId));
                nameValuePairs.add(new BasicNameValuePair("sender", parentUsername));
                nameValuePairs.add(new BasicNameValuePair("msg", _msg));
                if (!isGroup)
                    nameValuePairs.add(new BasicNameValuePair("chatId", chatId));
                else
                    nameValuePairs.add(new BasicNameValuePair("chatId", ""));
                nameValuePairs.add(new BasicNameValuePair("isParent", "1"));


                post.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

                HttpEntity re = hc.execute(post).getEntity();
                if (re == null) {
                    return null;
                }
                ret = EntityUtils.toString(re);
                if (ret != null) {
                    if (ret.contains("0"))
                        ret = "0";
                    else
                        ret = "1";
                }
                return ret;
            } catch (UnsupportedEncodingException e) {
                return null;
            } catch (ClientProtocolException e) {
                return null;
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            } catch (Exception e) {
                return null;
            }
        }

        /**
         * Passes "1" to the adapter's set_send when the reduced reply contains "1", and "3" when
         * it is "0" or when the task failed with null. It scrolls only when a reply arrived.
         */
        @Override
        protected void onPostExecute(String result) {

            if (result != null) {

                if (result.contains("1"))
                {
                    chatMessagesAdapter.set_send("1");
                }
                else
                {
                    chatMessagesAdapter.set_send("3");
                }
                scrollMyListViewToBottom();
            } else {
                chatMessagesAdapter.set_send("3");
            }

        }
    }

    /**
     * Running tasks are cancelled with interruption; AsyncTask then skips onPostExecute, so a
     * cancelled send never updates the message state.
     */
    @Override
    public void onStop() {

        if (chatMessages_list != null && chatMessages_list.getStatus() == AsyncTask.Status.RUNNING) {
            chatMessages_list.cancel(true);
        }

        if (report_reply_send != null && report_reply_send.getStatus() == AsyncTask.Status.RUNNING) {
            report_reply_send.cancel(true);
        }
        super.onStop();
    }

    /**
     * Exceptions from the reload are swallowed, so a broadcast arriving while the views are not
     * usable cannot crash the screen.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                showChatMessages(false);
            } catch (Exception ex) {

            }
        }
    };

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
        if (chatMessagesActivity == this)
            chatMessagesActivity = null;
        super.onDestroy();
    }

    /**
     * Points at the most recently created instance until that instance is destroyed.
     */
    private static ChatMessagesActivity chatMessagesActivity;

    public static ChatMessagesActivity getChatMessagesActivity() {
        return chatMessagesActivity;
    }

    /**
     * Wraps the base context with the "E" language before any view is inflated: "0" gives ar, and
     * "1", empty or any other value gives en-US, unlike set_lang, which defaults to ar.
     */
    @Override
    protected void attachBaseContext(Context base) {
        Locale SelectLang = new Locale("en-US");
        String L = PreferenceManager.getDefaultSharedPreferences(base).getString("E", "");
        if (L.trim().equals("1"))
            SelectLang = new Locale("en-US");
        else if (L.trim().equals("0"))
            SelectLang = new Locale("ar");

        super.attachBaseContext(ContextWrapper.wrap(base, SelectLang));
    }
}
