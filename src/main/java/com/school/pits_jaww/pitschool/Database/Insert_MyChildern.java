/*
 * Stores the parent's children in the mychildern table and reads them back. insert replaces all
 * rows. All_Childern builds RowItems by column position. update_name changes one child's custom
 * name by rfid.
 */
package com.school.pits_jaww.pitschool.Database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.school.pits_jaww.pitschool.Database.CreateDb.Columns_Name;
import com.school.pits_jaww.pitschool.R;
import com.school.pits_jaww.pitschool.listview.RowItem;

import java.util.ArrayList;
import java.util.List;

public class Insert_MyChildern {
    private Context _contex;
    private static CreateDb _db;


    private static final String[] projection = {
            "ch_name", "ch_rfid", "ch_custom_name","noti_img"
    };
    public Insert_MyChildern(Context _contex) {
        this._contex = _contex;
        _db = new CreateDb(_contex);
    }


    public void insert(List<RowItem> list){
        SQLiteDatabase db = _db.getWritableDatabase();
        // Deletes every row first, so the stored set always equals the last list passed in.
        db.delete("mychildern", null ,null);
        ContentValues values = new ContentValues();

        for (int i=0;i< list.size();i++){

            values.put(Columns_Name.COLUMN_NAME_NAME, list.get(i).getname());
            values.put(Columns_Name.COLUMN_NAME_RFID, list.get(i).getid());
            values.put(Columns_Name.COLUMN_NAME_IMG, list.get(i).getImageId());
            values.put(Columns_Name.COLUMN_NAME_NAME2, list.get(i).getcust_name());
            // The image bytes go into the BLOB column alongside the text fields.
            values.put(Columns_Name.COLUMN_NAME_IMAGE_BYTE, list.get(i).getImg_byte());

            Log.e("insert into DB value","done");
            db.insert(Columns_Name.TABLE_NAME_CHILDERN, null, values);
        }

    }

    public List<RowItem> All_Childern (){
        SQLiteDatabase db = _db.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM "+ Columns_Name.TABLE_NAME_CHILDERN,null);
        if (cursor == null) {
            return null;
        }
        List<RowItem> row_Item = new ArrayList<>();
        String img=null;
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            // Every item gets the school_main drawable id as a string, so the stored noti_img
            // column (index 4) is not read back.
            img = String.valueOf(R.drawable.school_main);
            // Column indexes: 1 ch_name, 2 ch_rfid, 3 ch_custom_name, 5 ch_image_byte.
            RowItem rowItem = new RowItem(img,cursor.getString(1),cursor.getString(2),cursor.getString(3),cursor.getString(5));
            row_Item.add(rowItem);
            cursor.moveToNext();
        }
        cursor.close();
        return row_Item;
    }

    public void update_name(String id,String cust_name){
        SQLiteDatabase db = _db.getWritableDatabase();
        ContentValues values = new ContentValues();

                values.put(Columns_Name.COLUMN_NAME_NAME2,cust_name);

                // Matches on ch_rfid; if no row has that id, nothing changes, and every row with
                // that id is updated.
                db.update(Columns_Name.TABLE_NAME_CHILDERN, values, "ch_rfid=?", new String[]{id});
    }
}
