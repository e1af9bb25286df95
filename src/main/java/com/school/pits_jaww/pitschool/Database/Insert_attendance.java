/*
 * Stores and reads one attendance row per date and RFID in the attendance table of the CreateDb
 * database. insert takes a list of nine strings: indexes 0 to 3 go to mpicupa, epicupa, mdropoffa
 * and edropoffa, 4 to 7 go to the matching t columns, and 8 goes to rfid. All_Attendance flattens
 * each row back into that same order, so its output can be passed straight to insert.
 */
package com.school.pits_jaww.pitschool.Database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;

public class Insert_attendance {

    /**
     * Static, so every instance shares one helper, and each new instance replaces it for all the
     * others.
     */
    private static CreateDb _db;
    private Context _contex;

    public Insert_attendance(Context context) {
        this._contex = context;
        _db = new CreateDb(_contex);
    }

    /**
     * data must hold at least nine entries, and Lastdateid must not be null. When Lastdateid
     * equals DateID, the existing row for that date and rfid is deleted first, so the new values
     * replace it. Otherwise an existing row is kept and nothing is written.
     */
    public void insert(ArrayList<String> data, String DateID, String Lastdateid) {

        SQLiteDatabase database = _db.getWritableDatabase();
        SQLiteDatabase database2 = _db.getReadableDatabase();
        ContentValues value = new ContentValues();

        if (Lastdateid.equals(DateID)) {
            database.delete("attendance", "selectdate=? AND rfid=?", new String[]{String.valueOf(DateID), String.valueOf(data.get(8))});
        }

      // Runs after the delete, so in the replace case the count is 0 and the insert goes ahead.
      Cursor cursor = database2.rawQuery("SELECT * FROM attendance WHERE selectdate=? AND rfid=?", new String[]{String.valueOf(DateID), String.valueOf(data.get(8))});
        cursor.moveToFirst();
        if (cursor.getCount() == 0) {

            value.put("rfid", data.get(8));
            value.put("mpicupt", data.get(4));
            value.put("mpicupa", data.get(0));
            value.put("epicupt", data.get(5));
            value.put("epicupa", data.get(1));


            value.put("mdropofft", data.get(6));
            value.put("mdropoffa", data.get(2));
            value.put("edropofft", data.get(7));
            value.put("edropoffa", data.get(3));
            value.put("selectdate", DateID);
            Log.e("insert into DB value", "done");
            // SQLiteDatabase.insert returns -1 instead of throwing when the row cannot be written,
            // for example on a constraint failure.
            long id = database.insert("attendance", null, value);
            if (id == -1) {
                Log.e("Constraints", "Error occurred when inserting location data");
            }

        } else {
            Log.e("Constraints", "data occurred" + cursor.getCount());
        }
        cursor.close();
    }

    /**
     * Each matching row adds nine strings, read from the fixed column positions 3, 5, 7, 9, 2, 4,
     * 6, 8 and 1, which gives the order insert takes. No match gives an empty list. Only a null
     * cursor gives null.
     */
    public ArrayList<String> All_Attendance(String DateID, String RFID) {

        SQLiteDatabase database = _db.getReadableDatabase();
        ArrayList<String> loc_list;

        Cursor cursor = database.rawQuery("SELECT * FROM attendance WHERE selectdate=? AND rfid=?", new String[]{String.valueOf(DateID), String.valueOf(RFID)});
        if (cursor == null) {
            Log.e("Constraints", "Null cursor is returened by query");
            return null;
        }

        Log.e("Constraints", "cursor is returened " + cursor);
        loc_list = new ArrayList<>();
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            loc_list.add(cursor.getString(3));
            loc_list.add(cursor.getString(5));
            loc_list.add(cursor.getString(7));
            loc_list.add(cursor.getString(9));
            loc_list.add(cursor.getString(2));
            loc_list.add(cursor.getString(4));
            loc_list.add(cursor.getString(6));
            loc_list.add(cursor.getString(8));
            loc_list.add(cursor.getString(1));

            cursor.moveToNext();
        }
        cursor.close();
        return loc_list;
    }

}
