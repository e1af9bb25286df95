/*
 * Shows the user's chat list. The list is fetched by a GetMyChats task on the thread-pool
 * executor, and processFinish receives the result and installs a fresh MyChatAdapter each time.
 * Fetches start when the view is created, on swipe-to-refresh, and when a local broadcast arrives
 * whose action is the package name. onCreateView registers that receiver and stores this instance
 * in static fields, and onDestroyView unregisters the receiver. Tapping a chat opens
 * ChatMessagesActivity with extras that depend on whether the chat is a group.
 */
package com.school.pits_jaww.pitschool.Chats_Packege;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.school.pits_jaww.pitschool.ALL;
import com.school.pits_jaww.pitschool.Chats_Packege.Get_Chats_From_Php.GetMyChats;
import com.school.pits_jaww.pitschool.Chats_Packege.Get_Chats_From_Php.MyChatsDelegate;
import com.school.pits_jaww.pitschool.R;
import com.school.pits_jaww.pitschool.Utils;

import java.util.ArrayList;

public class ChatsFragment extends Fragment implements MyChatsDelegate {
     ArrayList<MyChat> myChats = new ArrayList<>();
    ListView chatsList;
    /**
     * Set in onCreateView and returned by getinstance, so it refers to the fragment whose view was
     * created most recently; nothing shown clears it.
     */
    private static ChatsFragment chatsFragment;
    private SwipeRefreshLayout refreshreport2;
    View view;
    static Context context;

    static MyChatsDelegate delegate;

    /**
     * A refresh started by a broadcast runs without the progress flag, and any exception it throws
     * is discarded.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context receiverContext, Intent intent) {
            try {
                get_chats(false);
            } catch (Exception ignored) {
            }
        }
    };


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.activity_chats, container, false);
        // Registered here and unregistered in onDestroyView, so refresh broadcasts are received
        // only while the view exists.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mReceiver, new IntentFilter(getContext().getPackageName()));

        context = this.getContext();
        delegate = this;
        chatsFragment = this;

        declaration();

        return view;
    }

    private void declaration() {


        refreshreport2 = (SwipeRefreshLayout) view.findViewById(R.id.refreshreport2);
        refreshreport2.setColorSchemeResources(R.color.colorAccent);

        chatsList =  view.findViewById(R.id.myChatsListView);


        refreshreport2.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner stops right after the task starts, not when the task finishes; any
                // progress display is governed by the flag passed to GetMyChats.
                get_chats(true);

                refreshreport2.setRefreshing(false);
            }
        });

        get_chats(true);

    }

    @Override
    public void onDestroyView() {
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mReceiver);
        super.onDestroyView();
    }

    public static ChatsFragment getinstance() {
        return chatsFragment;
    }


    public void get_chats(boolean showProgress) {


        // When offline, no task starts and the str8 message is shown instead.
        if (Utils.isOnline(getContext())) {
            GetMyChats myChatsFromPhp = new GetMyChats(getContext(), this, getActivity(),showProgress);
            myChatsFromPhp.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        } else {

            ALL.show_custom_msg(getContext(), getActivity(), getString(R.string.str8));
        }

    }

    @Override
    public void processFinish(ArrayList<MyChat> myChatList) {
        // A null result keeps the previous list and adapter on screen.
        if (myChatList != null) {
            // Stored so that the click listener indexes the same list the adapter shows.
            myChats = myChatList;
            MyChatAdapter myChatAdapter = new MyChatAdapter(getContext(), myChatList);
            chatsList.setAdapter(myChatAdapter);
            chatsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int index, long l) {
                    Intent intent = new Intent(getContext(), ChatMessagesActivity.class);
                    String id = myChats.get(index).getMaterialId();
                    boolean isGroup = myChats.get(index).isGroup();
                    intent.putExtra("isGroup", isGroup);
                    intent.putExtra("materialId", id);
                    intent.putExtra("isFromChatsPage", true);
                    // Group chats pass the group name and id; direct chats pass the other side's
                    // id and name plus the chat id.
                    if (isGroup) {
                        intent.putExtra("groupName", myChats.get(index).getGname());
                        intent.putExtra("groupId", myChats.get(index).getGid());
                    } else {
                        intent.putExtra("teacherId", myChats.get(index).getSideBId());
                        intent.putExtra("teacherName", myChats.get(index).getSideBName());
                        intent.putExtra("chatId", myChats.get(index).getChatId());
                    }

                    startActivity(intent);
                }
            });
        }
    }
}
