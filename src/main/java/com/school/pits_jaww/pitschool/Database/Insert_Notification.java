/*
 * Caches notifications per day in the Notification table, using the date_ column as the day key.
 * insert writes a day's list only if that day has no rows yet, but the current day is cleared
 * first so it is always refreshed. All_Notification reads one day back. Deleate_All empties four
 * of the five tables.
 */
package com.school.pits_jaww.pitschool.Database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.school.pits_jaww.pitschool.Custom_Notification.Notification_value;
import com.school.pits_jaww.pitschool.Database.CreateDb.Columns_Name;

import java.util.ArrayList;

public class Insert_Notification {
    private Context _contex;
    private static CreateDb _db;


    private static final String[] projection = {
            Columns_Name.COLUMN_NAME_TITEL, Columns_Name.COLUMN_NAME_TYPE, Columns_Name.COLUMN_NAME_MSG,Columns_Name.COLUMN_NAME_DATE,Columns_Name.COLUMN_NAME_DATE_
    };
    public Insert_Notification(Context _contex) {
        this._contex = _contex;
        _db = new CreateDb(_contex);
    }


    public void insert(ArrayList<Notification_value> list_insert,String last_day,String date){
        SQLiteDatabase db = _db.getWritableDatabase();
        SQLiteDatabase db_select = _db.getReadableDatabase();

        // When the cached day equals the given date, that day's rows are deleted, so the new list
        // replaces them.
        if(date.equals(last_day)) {
            String where = Columns_Name.COLUMN_NAME_DATE_ + "=?";
            db.delete("Notification", where, new String[]{last_day});
        }

        String select ="SELECT * FROM " + Columns_Name.TABLE_NAME+ " WHERE "+Columns_Name.COLUMN_NAME_DATE_+ "=?";
        // Counts the rows that remain for the day. If date equals last_day, the count is 0 after
        // the delete and the list is inserted. If they differ and rows already exist, nothing is
        // inserted.
        Cursor cursor = db_select.rawQuery(select,new String[]{last_day});
        cursor.moveToFirst();

        if(cursor.getCount() == 0) {
            ContentValues values = new ContentValues();

            for (int i = 0; i < list_insert.size(); i++) {

                values.put(Columns_Name.COLUMN_NAME_MSG, list_insert.get(i).getNoti_text());
                values.put(Columns_Name.COLUMN_NAME_TITEL, list_insert.get(i).getReson());
                values.put(Columns_Name.COLUMN_NAME_DATE, list_insert.get(i).getNot_date());
                values.put(Columns_Name.COLUMN_NAME_TYPE, list_insert.get(i).getReson_code());
                // Every row is tagged with last_day as its day key, not with the notification's
                // own noti_date.
                values.put(Columns_Name.COLUMN_NAME_DATE_, last_day);

                Log.e("insert into DB value", "done");
                db.insert(Columns_Name.TABLE_NAME, null, values);
            }
        }
        cursor.close();
    }

    public ArrayList<Notification_value> All_Notification (String day){
        SQLiteDatabase db = _db.getReadableDatabase();
        String select ="SELECT * FROM " + Columns_Name.TABLE_NAME+ " WHERE "+Columns_Name.COLUMN_NAME_DATE_+ "=?";
        Cursor cursor = db.rawQuery(select,new String[]{day});
        if (cursor == null) {
            return null;
        }
        ArrayList<Notification_value> row_Item = new ArrayList<>();
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            // Maps column 1 title to reason, 3 message to text, 2 type to code and 4 noti_date to
            // date, matching Notification_value's argument order.
            Notification_value rowItem = new Notification_value(cursor.getString(1),cursor.getString(3),cursor.getString(2),cursor.getString(4));
            row_Item.add(rowItem);
            cursor.moveToNext();
        }
        cursor.close();
        return row_Item;
    }

    /**
     * An empty where clause deletes every row. The Groups table is not cleared here.
     */
    public void Deleate_All(){
        SQLiteDatabase db = _db.getReadableDatabase();
        db.delete(Columns_Name.TABLE_NAME, "" ,null);
        db.delete(Columns_Name.TABLE_NAME_ATTENDANCE, "" ,null);
        db.delete(Columns_Name.TABLE_NAME_CAR, "" ,null);
        db.delete(Columns_Name.TABLE_NAME_CHILDERN, "" ,null);

    }

}
