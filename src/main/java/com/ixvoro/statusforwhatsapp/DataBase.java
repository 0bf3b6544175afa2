/*
 * SQLiteOpenHelper for the database "Member" at version 1, holding the table like_count with an
 * autoincrement sno and a member_id. Each like_count call inserts one row, and nothing here
 * prevents duplicate ids.
 */
package com.ixvoro.statusforwhatsapp;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Local SQLite store of the logged-in member's id, in the table like_count. Logout empties it.
 */
public class DataBase extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "Member";
    private static final String TABLE_NAME = "like_count";

    public DataBase(Context context) {
        super(context, DATABASE_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_NAME + " (sno INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, member_id VARCHAR)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
    }

    public void like_count(String id) {
        // The id is a bound parameter, not text spliced into the SQL, and a null id is stored as
        // NULL.
        getWritableDatabase().execSQL("INSERT INTO " + TABLE_NAME + " (member_id) VALUES (?)", new Object[]{id});
    }
}
