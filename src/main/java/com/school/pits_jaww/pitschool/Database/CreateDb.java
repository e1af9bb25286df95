/*
 * Defines the app's local SQLite database with five tables: notifications, children, attendance,
 * cars and groups. The CREATE and DROP statements are built from the Columns_Name constants.
 * Readers in other classes fetch columns by position, so the order of columns in each CREATE
 * string is part of their contract. Any version change, up or down, drops every table and
 * recreates it empty.
 */
package com.school.pits_jaww.pitschool.Database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

public class CreateDb extends SQLiteOpenHelper{

    /**
     * Changing this number makes onUpgrade or onDowngrade run on the next open, which wipes all
     * stored rows.
     */
    public static final int DATABASE_VERSION = 3;
    public static final String DATABASE_NAME = "Data.db";

    private static final String TEXT_TYPE = " TEXT";
    private static final String BLOB = " BLOB";
    private static final String COMMA_SEP = ",";

    /**
     * Column positions are _id 0, noti_title 1, noti_type 2, noti_msg 3, noti_date 4 and date_ 5.
     * Insert_Notification stores the day key in date_ and reads columns 1 to 4 by index.
     */
    private static final String SQL_CREATE_NOTIFICATION =
            "CREATE TABLE " + Columns_Name.TABLE_NAME + " (" +
                    Columns_Name._ID + " INTEGER PRIMARY KEY," +
                    Columns_Name.COLUMN_NAME_TITEL + TEXT_TYPE + COMMA_SEP +
                    Columns_Name.COLUMN_NAME_TYPE + TEXT_TYPE + COMMA_SEP +
                    Columns_Name.COLUMN_NAME_MSG + TEXT_TYPE + COMMA_SEP +
                    Columns_Name.COLUMN_NAME_DATE + TEXT_TYPE + COMMA_SEP +
            Columns_Name.COLUMN_NAME_DATE_ + TEXT_TYPE +


                    " )";

    /**
     * Column positions are _id 0, ch_name 1, ch_rfid 2, ch_custom_name 3, noti_img 4 and
     * ch_image_byte 5. The image bytes are stored as a BLOB.
     */
    private static final String SQL_CREATE_MY_CHILDERN =
            "CREATE TABLE " + Columns_Name.TABLE_NAME_CHILDERN + " (" +
                    Columns_Name._ID + " INTEGER PRIMARY KEY," +
                    Columns_Name.COLUMN_NAME_NAME + TEXT_TYPE + COMMA_SEP +
                    Columns_Name.COLUMN_NAME_RFID + TEXT_TYPE + COMMA_SEP +
                    Columns_Name.COLUMN_NAME_NAME2 + TEXT_TYPE + COMMA_SEP +
                    Columns_Name.COLUMN_NAME_IMG + TEXT_TYPE + COMMA_SEP +
                    Columns_Name.COLUMN_NAME_IMAGE_BYTE + BLOB


                    + " )";

    /**
     * Holds one rfid per row with paired T and A text columns for morning and evening pickup and
     * dropoff, plus a selectdate column.
     */
    private static final String SQL_CREATE_ATTENDANCE =
            "CREATE TABLE " + Columns_Name.TABLE_NAME_ATTENDANCE + " (" +
                    Columns_Name._ID + " INTEGER PRIMARY KEY," +
                    Columns_Name.COLUMN_NAME_RFID2 + TEXT_TYPE + COMMA_SEP +
                    Columns_Name.COLUMN_NAME_MPICUP_T + TEXT_TYPE + COMMA_SEP +
                    Columns_Name.COLUMN_NAME_MPICUP_A + TEXT_TYPE + COMMA_SEP +
                    Columns_Name.COLUMN_NAME_EPICUP_T + TEXT_TYPE + COMMA_SEP +
                    Columns_Name.COLUMN_NAME_EPICUP_A + TEXT_TYPE + COMMA_SEP +
                    Columns_Name.COLUMN_NAME_MDROPOFF_T + TEXT_TYPE + COMMA_SEP +
                    Columns_Name.COLUMN_NAME_MDROPOFF_A + TEXT_TYPE + COMMA_SEP +
                    Columns_Name.COLUMN_NAME_EDROPOFF_T + TEXT_TYPE + COMMA_SEP +
                    Columns_Name.COLUMN_NAME_EDROPOFF_A + TEXT_TYPE + COMMA_SEP +
                    Columns_Name.COLUMN_NAME_SELECTDATE + TEXT_TYPE

                    + " )";

    /**
     * Column positions are _id 0, deviceid 1, lastUpdate 2, name 3, key 4, lat 5, address 6 and
     * lon 7. Insert_Car.All_Car reads by these indexes, so reordering them changes which field
     * lands where.
     */
    private static final String SQL_CREATE_CAR =
            "CREATE TABLE " + Columns_Name.TABLE_NAME_CAR + " (" +
                    Columns_Name._ID + " INTEGER PRIMARY KEY," +
                    Columns_Name.COLUMN_NAME_DEVICEID + TEXT_TYPE + COMMA_SEP +
                    Columns_Name.COLUMN_NAME_LASTUPDATE + TEXT_TYPE + COMMA_SEP +
                    Columns_Name.COLUMN_NAME_NAME_CAR + TEXT_TYPE + COMMA_SEP +
                    Columns_Name.COLUMN_NAME_KEY + TEXT_TYPE + COMMA_SEP +
                    Columns_Name.COLUMN_NAME_LAT + TEXT_TYPE + COMMA_SEP +
                    Columns_Name.COLUMN_NAME_ADRESS + TEXT_TYPE + COMMA_SEP +
                    Columns_Name.COLUMN_NAME_LON + TEXT_TYPE

                    + " )";

    /**
     * Stores group id, name, and morning and evening time values as text.
     */
    private static final String SQL_CREATE_GROUPS =
            "CREATE TABLE " + Columns_Name.TABLE_GROUPS + " (" +
                    Columns_Name._ID + " INTEGER PRIMARY KEY," +
                    Columns_Name.COLUMN_NAME_GROUPS_ID + TEXT_TYPE + COMMA_SEP +
                    Columns_Name.COLUMN_NAME_GROUPS_NAME + TEXT_TYPE + COMMA_SEP +
                    Columns_Name.COLUMN_NAME_GROUPS_MORNING_TIME + TEXT_TYPE + COMMA_SEP +
                    Columns_Name.COLUMN_NAME_GROUPS_EVENING_TIME + TEXT_TYPE

                    + " )";

    /**
     * IF EXISTS lets the drops succeed even when a table was never created.
     */
    private static final String SQL_DELETE_MYCHILDERN =
            "DROP TABLE IF EXISTS " + Columns_Name.TABLE_NAME_CHILDERN;

    private static final String SQL_DELETE_NOTIFICATION =
            "DROP TABLE IF EXISTS " + Columns_Name.TABLE_NAME;

    private static final String SQL_DELETE_ATTENDANCE =
            "DROP TABLE IF EXISTS " + Columns_Name.TABLE_NAME_ATTENDANCE;

    private static final String SQL_DELETE_CAR =
            "DROP TABLE IF EXISTS " + Columns_Name.TABLE_NAME_CAR;

    private static final String SQL_DELETE_GROUPS =
            "DROP TABLE IF EXISTS " + Columns_Name.TABLE_GROUPS;


    public CreateDb(Context context) {
        // No cursor factory is passed, so the default cursors are used.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }
    /**
     * Runs only when the database file has no tables yet, or when onUpgrade calls it after
     * dropping them.
     */
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(SQL_CREATE_NOTIFICATION);
        db.execSQL(SQL_CREATE_MY_CHILDERN);
        db.execSQL(SQL_CREATE_ATTENDANCE);
        db.execSQL(SQL_CREATE_CAR);
        db.execSQL(SQL_CREATE_GROUPS);



    }
    /**
     * Ignores both version numbers: it drops all five tables and rebuilds them, discarding their
     * data.
     */
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        db.execSQL(SQL_DELETE_NOTIFICATION);
        db.execSQL(SQL_DELETE_MYCHILDERN);
        db.execSQL(SQL_DELETE_ATTENDANCE);
        db.execSQL(SQL_DELETE_CAR);
        db.execSQL(SQL_DELETE_GROUPS);

        onCreate(db);
    }
    /**
     * Sends a downgrade through the same drop-and-recreate path, so opening with a lower version
     * does not fail.
     */
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onUpgrade(db, oldVersion, newVersion);
    }

    /**
     * Extends BaseColumns to inherit the _ID column name that every CREATE statement uses as its
     * integer primary key.
     */
    @SuppressWarnings("unused")
    public static abstract class Columns_Name implements BaseColumns {

        public static final String TABLE_NAME = "Notification";
        public static final String COLUMN_NAME_TITEL = "noti_title";
        public static final String COLUMN_NAME_TYPE = "noti_type";
        public static final String COLUMN_NAME_MSG = "noti_msg";
        public static final String COLUMN_NAME_DATE = "noti_date";
        public static final String COLUMN_NAME_DATE_ = "date_";

        public static final String TABLE_NAME_CHILDERN = "mychildern";
        public static final String COLUMN_NAME_NAME = "ch_name";
        public static final String COLUMN_NAME_RFID = "ch_rfid";
        public static final String COLUMN_NAME_NAME2 = "ch_custom_name";
        public static final String COLUMN_NAME_IMG = "noti_img";

        public static final String COLUMN_NAME_IMAGE_BYTE = "ch_image_byte";

        public static final String TABLE_NAME_ATTENDANCE = "attendance";
        public static final String COLUMN_NAME_RFID2 = "rfid";
        public static final String COLUMN_NAME_MPICUP_T = "mpicupt";
        public static final String COLUMN_NAME_MPICUP_A = "mpicupa";
        public static final String COLUMN_NAME_EPICUP_T = "epicupt";
        public static final String COLUMN_NAME_EPICUP_A = "epicupa";
        public static final String COLUMN_NAME_MDROPOFF_T = "mdropofft";
        public static final String COLUMN_NAME_MDROPOFF_A = "mdropoffa";
        public static final String COLUMN_NAME_EDROPOFF_T = "edropofft";
        public static final String COLUMN_NAME_EDROPOFF_A = "edropoffa";
        public static final String COLUMN_NAME_SELECTDATE = "selectdate";

        public static final String TABLE_NAME_CAR = "car";
        public static final String COLUMN_NAME_DEVICEID = "deviceid";
        public static final String COLUMN_NAME_LASTUPDATE = "lastUpdate";
        public static final String COLUMN_NAME_NAME_CAR = "name";
        public static final String COLUMN_NAME_KEY = "key";
        public static final String COLUMN_NAME_LAT = "lat";
        public static final String COLUMN_NAME_ADRESS = "address";
        public static final String COLUMN_NAME_LON = "lon";

        public static final String TABLE_GROUPS = "Groups";
        public static final String COLUMN_NAME_GROUPS_ID = "group_id";
        public static final String COLUMN_NAME_GROUPS_NAME = "group_name";
        public static final String COLUMN_NAME_GROUPS_MORNING_TIME = "morning_time";
        public static final String COLUMN_NAME_GROUPS_EVENING_TIME = "evening_time";
    }
}
