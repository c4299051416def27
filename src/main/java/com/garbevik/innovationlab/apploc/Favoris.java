/*
 * Keeps favourite ad ids in a single-column SQLite table whose primary key allows each id at most
 * once. toggle checks membership with isFavoris, then calls removeFavoris or setFavoris, so a
 * repeated toggle alternates the state. getFavoris returns every stored id as a string. Each
 * method opens the database through the helper's readable or writable accessor.
 */
package com.garbevik.innovationlab.apploc;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class Favoris extends SQLiteOpenHelper {
    public static final String DATABASE_NAME = "favoris.db";
    public static final String FAVORIS_TABLE_NAME = "favoris";
    public static final String FAVORIS_COLUMN_ID = "id";

    public Favoris(Context context) {
        // Schema version 1 with the default cursor factory.
        super(context, DATABASE_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table favoris (id integer primary key)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops the table, so all saved favourites are lost and an empty table
        // is recreated.
        db.execSQL("DROP TABLE IF EXISTS favoris");
        onCreate(db);
    }

    public void setFavoris(int id) {
        ContentValues contentValues = new ContentValues();
        SQLiteDatabase db = this.getWritableDatabase();
        // The id is passed as text, and the integer primary key column stores it as a number, so
        // "42" matches id 42 in queries.
        contentValues.put(FAVORIS_COLUMN_ID, "" + id);
        // Inserting an id that already exists violates the primary key; SQLiteDatabase.insert then
        // returns -1 instead of throwing.
        db.insert(FAVORIS_TABLE_NAME, null, contentValues);
    }

    public void removeFavoris(int id) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(FAVORIS_TABLE_NAME, "id = ? ", new String[] { Integer.toString(id) });
    }

    public boolean isFavoris(int id) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor =  db.query(FAVORIS_TABLE_NAME, new String[] { FAVORIS_COLUMN_ID }, "id = ?", new String[] { "" + id }, null, null, null);
        int count = cursor.getCount();
        cursor.close();
        // Because id is the primary key, count can only be 0 or 1.
        return (count == 1);
    }

    public List<String> getFavoris() {
        List<String> list = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor =  db.rawQuery( "select * from favoris", null );
        // On an empty table moveToFirst fails and isAfterLast is already true, so the loop is
        // skipped and an empty list is returned.
        cursor.moveToFirst();
        while(cursor.isAfterLast() == false){
            list.add(cursor.getString(0));
            cursor.moveToNext();
        }
        cursor.close();
        return list;
    }

    public void toggle(int id) {
        if (isFavoris(id) == true)
            removeFavoris(id);
        else
            setFavoris(id);
    }

}
