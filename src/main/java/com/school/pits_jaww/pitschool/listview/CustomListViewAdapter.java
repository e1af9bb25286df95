/*
 * Builds child rows from a layout id that the caller supplies, reusing convertView when the list
 * passes one. Each row gets a title, an id line and a photo. The title uses the custom name only
 * when that name has at least two characters. The photo is loaded by Picasso from the item's
 * string, or falls back to a fixed drawable.
 */
package com.school.pits_jaww.pitschool.listview;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.school.pits_jaww.pitschool.R;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Rows of children: the photo, the parent's own name for the child (else its name) and its id.
 */
public class CustomListViewAdapter extends ArrayAdapter<RowItem> {
    /**
     * Row layout id used to inflate new rows; it must contain the title, txt_rfid and icon views
     * that getView looks up.
     */
    private int layout;

    public CustomListViewAdapter(Context context, int layout, List<RowItem> items, Fragment fragment, Activity activity) {
        super(context, layout, items);
        this.layout = layout;
    }

    public RowItem getRowItem(int position) {
        return getItem(position);
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        if (convertView == null)
            convertView = LayoutInflater.from(getContext()).inflate(layout, parent, false);
        RowItem item = getItem(position);
        // A custom name of one character counts as none. For example, "A" falls back to the server
        // name, while "Al" is shown.
        String cust_name = item.getcust_name();
        ((TextView) convertView.findViewById(R.id.title)).setText(cust_name != null && cust_name.length() > 1 ? cust_name : item.getname());
        ((TextView) convertView.findViewById(R.id.txt_rfid)).setText(item.getid());
        ImageView photo = convertView.findViewById(R.id.icon);
        // Both branches set the image because rows are recycled. Without the else branch, a reused
        // row could keep the previous child's photo whenever this child has no photo string.
        if (item.getImg_byte() != null && !item.getImg_byte().isEmpty())
            Picasso.with(getContext()).load(item.getImg_byte()).placeholder(R.drawable.school_main).into(photo);
        else
            photo.setImageResource(R.drawable.school_main);
        return convertView;
    }
}
