/*
 * Turns a list of Geof_parent records into single-text rows built by ArrayAdapter from
 * R.layout.item. Each row shows the record's name followed by its value in parentheses. Getters by
 * position let a caller that holds only a list position read a record's value, coordinates and id.
 */
package com.school.pits_jaww.pitschool.listview;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.school.pits_jaww.pitschool.R;

import java.util.ArrayList;

/**
 * Rows of saved locations: the name and the range value.
 */
public class Cust_geof_list extends ArrayAdapter<Geof_parent> {

    public Cust_geof_list(Context context, ArrayList<Geof_parent> list) {
        super(context, R.layout.item, list);
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        // With no field id given, ArrayAdapter uses the whole row as its text view, so
        // R.layout.item's root must be a TextView for this cast to hold. For a record named Home
        // with value 200, the row reads "Home  (200)".
        TextView row = (TextView) super.getView(position, convertView, parent);
        row.setText(String.format("%s  (%s)", getItem(position).getname(), getItem(position).getvalue()));
        return row;
    }

    public String get_value(int position) {
        return getItem(position).getvalue();
    }

    public String get_lon(int position) {
        return getItem(position).getlon();
    }

    public String get_lat(int position) {
        return getItem(position).getlat();
    }

    public String get_id_geof(int position) {
        return getItem(position).getid_geof();
    }
}
