/*
 * Adapter that fills a list of notification cards from a list of Notification_value. Rows are
 * recycled through a ViewHolder. Each row gets its three texts, an icon picked from keywords in
 * the reason code, and a slide-in animation whose direction depends on the scroll direction.
 */
package com.school.pits_jaww.pitschool.Custom_Notification;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.school.pits_jaww.pitschool.R;

import java.util.ArrayList;

public class Customadapter_mynotification extends BaseAdapter{
    // Declare variables
    private Context activity;
    private ArrayList<Notification_value> list_all = null;
    protected LayoutInflater inflater;
    protected int layout;
    /**
     * Starts at -1, so the first row drawn (position 0) counts as moving down and slides up from
     * the bottom.
     */
    private int lastPosition = -1;

    public Customadapter_mynotification(Context context,ArrayList<Notification_value> arrayList) {
        this.list_all = arrayList;
        this.activity = context;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public class ViewHolder {
        TextView reason;
        TextView noti_text;
        TextView not_date;
        ImageView listview_image;
        CardView cardView ;
    }

    @Override
    public int getCount() {
        return list_all.size();
    }

    @Override
    public Notification_value getItem(int position) {
        return list_all.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the position as the id, so ids are not stable when the list changes.
        return position ;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View view, ViewGroup parent) {
        final ViewHolder holder;
        // A new row is inflated and its views are looked up only when no recycled view is passed
        // in; otherwise the cached holder is reused.
        if (view == null) {
            holder = new ViewHolder();
            // Inflates with no parent, so layout params from the row's root element are not
            // applied.
            view = inflater.inflate(R.layout.customlistview, null);
            // Locate the TextViews in customlistview.xml
            holder.reason = (TextView) view.findViewById(R.id.reason);
            holder.noti_text = (TextView) view.findViewById(R.id.noti_text);
            holder.not_date = (TextView) view.findViewById(R.id.not_date);
            // Locate the ImageView in customlistview.xml
            holder.listview_image = (ImageView) view.findViewById(R.id.listview_image);

            holder.cardView = (CardView) view.findViewById(R.id.cardView);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }



        // Set the results into TextViews
        holder.reason.setText(list_all.get(position).getReson());
        holder.noti_text.setText(list_all.get(position).getNoti_text());
        holder.not_date.setText(list_all.get(position).getNot_date());
        // The reason code must not be null, because contains is called on it directly.
        String reson_code = list_all.get(position).getReson_code();

        int bg ;

        // The checks run in order and the first substring match wins. For example, "rfid_out"
        // fails the "rfid_in" test and gets the exit icon. A code that matches none of the
        // keywords gets the message icon.
        if(reson_code.contains("rfid_in"))
            bg = R.drawable.enter;
        else if(reson_code.contains("rfid_out"))
            bg=R.drawable.exit;
        else if(reson_code.contains("departure"))
            bg=R.drawable.leave;
        else if(reson_code.contains("arrival")||reson_code.contains("ARRITOHOME"))
            bg=R.drawable.arrive;
        else if(reson_code.contains("remove_in")||reson_code.contains("remove_out"))
            bg=R.drawable.remove;
        else
            bg=R.drawable.message;

        holder.listview_image.setBackgroundResource(bg);
        //animation
        Animation animation = AnimationUtils.loadAnimation(activity,
                (position > lastPosition) ? R.anim.up_from_bottom
                        : R.anim.down_from_top);
        view.startAnimation(animation);
        // Records this position so the next getView call can compare against it.
        lastPosition = position;

        return view;
    }



}
