/*
 * Keeps the Groups table as a full copy of the latest group list and reads back the groups that
 * have a time set. insert rewrites every row and then calls ALL.updateAlarmStatus. GroupsTime is
 * what the alarm code reads to plan its alarms.
 */
package com.school.pits_jaww.pitschool.Database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.school.pits_jaww.pitschool.ALL;
import com.school.pits_jaww.pitschool.Models.GroupTimeValue;

import java.util.ArrayList;

public class Insert_groups {

    /**
     * Static and shared by all instances; each constructor call replaces it.
     */
    private static CreateDb _db;
    private Context _context;

    public Insert_groups(Context context) {
        _db = new CreateDb(context);
        this._context=context;
    }


    /**
     * Deletes every row before inserting, so an empty list clears the table. values is reused, but
     * each pass overwrites all four keys, so nothing carries over from the previous group.
     */
    public  void insert(ArrayList<GroupTimeValue> group_array) {

        SQLiteDatabase database = _db.getWritableDatabase();
        database.delete("Groups", null, null);
        ContentValues values = new ContentValues();
        for (int i = 0; i < group_array.size(); i++) {

            values.put("group_id", group_array.get(i).getGroup_id());
            values.put("group_name", group_array.get(i).getGroup_name());
            values.put("morning_time", group_array.get(i).getGroupstime());
            values.put("evening_time", group_array.get(i).getGroupetime());
            // Inserting _array Row
            database.insert("Groups", null, values);
        }
        database.close(); // Closing database connection
        // Called only after the table has been fully rewritten and the connection closed.
        ALL.updateAlarmStatus(_context);
    }

    public ArrayList<GroupTimeValue> GroupsTime() {

        SQLiteDatabase database = _db.getReadableDatabase();
        // Keeps rows where either time differs from the string "0", which marks an unset time. A
        // group with both times "0" is left out.
        String select_all_data = "SELECT * FROM " + "Groups" + " where ( " + "morning_time" + " !=\"" + "0" + "\"" + " or " + "evening_time" + "!=\"" + "0" + "\" ) ";

        Cursor cursor = database.rawQuery(select_all_data, null);
        if (cursor == null) {
            return null;
        }

        ArrayList<GroupTimeValue> times_group = new ArrayList<>();
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {



            // Columns 2, 3, 4 and 1 are passed to the constructor in that order.
            GroupTimeValue _array = new GroupTimeValue( cursor.getString(2), cursor.getString(3), cursor.getString(4), cursor.getString(1));
            times_group.add(_array);
            cursor.moveToNext();
        }

        cursor.close();
        database.close();

        return times_group;
    }


}
