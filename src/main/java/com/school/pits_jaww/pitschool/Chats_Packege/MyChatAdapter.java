/*
 * Turns a list of MyChat entries into chat-list rows. Each row shows the last message, a display
 * name, its initial and a card color that differs between group and direct chats. processFinish
 * can swap in a new list and redraw, though ChatsFragment builds a new adapter for each result
 * instead.
 */
package com.school.pits_jaww.pitschool.Chats_Packege;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.school.pits_jaww.pitschool.Chats_Packege.Get_Chats_From_Php.MyChatsDelegate;
import com.school.pits_jaww.pitschool.R;

import java.util.ArrayList;

public class MyChatAdapter extends BaseAdapter implements MyChatsDelegate {

    private Context context;
    private ArrayList<MyChat> myChats ;
    private LayoutInflater inflater;

    public MyChatAdapter(Context context, ArrayList<MyChat> myChats) {
        this.context = context;
        this.myChats = myChats;
        inflater = LayoutInflater.from(this.context);
    }


    @Override
    public int getCount() {
        return myChats.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @SuppressLint("ResourceAsColor")
    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A new row is inflated on every call, so the recycled view argument is not reused.
        View chatsView = inflater.inflate(R.layout.chats_listview,null);
        TextView lastMessage = chatsView.findViewById(R.id.lastMsg);
        TextView side_B_name = chatsView.findViewById(R.id.sideBTV);
        TextView imageName = chatsView.findViewById(R.id.chatCircle);
        CardView cardView = chatsView.findViewById(R.id.cardview);
        MyChat myChat = myChats.get(i);
        boolean isGroup = myChat.isGroup();
        lastMessage.setText(myChat.getLastMsg());
        // Group rows take the name and initial from gname and direct rows from sideBName; e.g.
        // "math" shows "M".
        if (isGroup) {
            side_B_name.setText(myChat.getGname());
            imageName.setText(myChat.getGname().toUpperCase().charAt(0)+"");
            cardView.setCardBackgroundColor(Color.parseColor("#fff4ea"));

        } else {
            side_B_name.setText(myChat.getSideBName());
            imageName.setText(myChat.getSideBName().toUpperCase().charAt(0)+"");
            cardView.setCardBackgroundColor(Color.parseColor("#ECECEC"));
        }

        return chatsView;
    }

    @Override
    public void processFinish(ArrayList<MyChat> myChatList) {
        myChats = myChatList;
        notifyDataSetChanged();
    }
}
