/*
 * Caches the car list in the local car table and reads it back. insert replaces the whole table
 * with the given list. All_Car maps each row to a Car_info by column position.
 */
package com.school.pits_jaww.pitschool.Database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.school.pits_jaww.pitschool.Database.CreateDb.Columns_Name;
import com.school.pits_jaww.pitschool.car.Car_info;

import java.util.ArrayList;
import java.util.List;

public class Insert_Car {
    private Context _contex;
    /**
     * Static, so every instance shares one helper, and each new Insert_Car replaces it.
     */
    private static CreateDb _db;


    public Insert_Car(Context _contex) {
        this._contex = _contex;
        _db = new CreateDb(_contex);
    }


    public void insert(List<Car_info> list){
        SQLiteDatabase db = _db.getWritableDatabase();

        // Clears the table first, so the list replaces the old contents; an empty list leaves the
        // table empty.
        db.delete("car", null ,null);
        // One ContentValues is reused for every row; all seven keys are overwritten on each pass,
        // so no value carries over.
        ContentValues values = new ContentValues();

        for (int i=0;i< list.size();i++){

            values.put(Columns_Name.COLUMN_NAME_DEVICEID, list.get(i).getDeviceid());
            values.put(Columns_Name.COLUMN_NAME_LASTUPDATE, list.get(i).getLast_update());
            values.put(Columns_Name.COLUMN_NAME_NAME_CAR, list.get(i).getName());
            values.put(Columns_Name.COLUMN_NAME_KEY, list.get(i).getKey());
            values.put(Columns_Name.COLUMN_NAME_LAT, list.get(i).getLat());
            values.put(Columns_Name.COLUMN_NAME_LON, list.get(i).getLon());
            values.put(Columns_Name.COLUMN_NAME_ADRESS, list.get(i).getAddress());

            Log.e("insert into DB value","done");
            // A failed insert returns -1, which is logged, and the loop continues with the next
            // car.
            if (db.insert(Columns_Name.TABLE_NAME_CAR, null, values) == -1) {
                Log.e("Constraints", "Error occurred when inserting location data");
            }
        }

    }

    public List<Car_info> All_Car (){
        SQLiteDatabase db = _db.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM "+ Columns_Name.TABLE_NAME_CAR,null);
        if (cursor == null) {
            Log.e("Constraints", "Null cursor is returened by query");
            return null;
        }
        Log.e("Constraints", "cursor is returened "+cursor);
        List<Car_info> row_Item = new ArrayList<Car_info>();

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            // The indexes follow the car table's column order from CreateDb (1 deviceid through 7
            // lon). The argument order follows Car_info's constructor.
            Car_info rowItem = new Car_info(cursor.getString(2),cursor.getString(3),cursor.getString(4),cursor.getString(6),cursor.getString(1),cursor.getString(5),cursor.getString(7));
            row_Item.add(rowItem);
            cursor.moveToNext();
        }
        cursor.close();
        return row_Item;
    }
}
