/*
 * Keeps a local SQLite record, in database "Like_Post", of the posts liked on this device. Table
 * post_detail holds an auto-increment sno and the post id as text. insertdata appends one row per
 * call and does not check for duplicates.
 */
package com.ixvoro.statusforwhatsapp;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class PostLike extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "Like_Post";
    private static final String TABLE_NAME = "post_detail";

    public PostLike(Context context) {
        super(context, DATABASE_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String post_teble = "CREATE TABLE " + TABLE_NAME + " (" + "sno INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, post VARCHAR)";
        db.execSQL(post_teble);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
    }

    public void insertdata(String post) {

        // The first call to getWritableDatabase creates the database and runs onCreate.
        SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("post", post);
        sqLiteDatabase.insert(TABLE_NAME, null, contentValues);
    }


}
