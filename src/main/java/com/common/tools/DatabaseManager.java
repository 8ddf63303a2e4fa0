/*
 * Opens history.db at schema version 1, creates the history table on first open and adds rows to
 * it. Each getDatabase call builds a new helper over the same file.
 */
package com.common.tools;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.common.model.HistoryItem;

/**
 * The history of saved drawings: one SQLite table of HistoryItem rows.
 */
public class DatabaseManager extends SQLiteOpenHelper {
    public static final String TABLE = "history";

    public DatabaseManager(Context context) {
        // Keeping only the application context means a helper held past an activity does not hold
        // that activity.
        super(context.getApplicationContext(), "history.db", null, 1);
    }

    public static DatabaseManager getDatabase(Context context) {
        return new DatabaseManager(context);
    }

    /**
     * Returns the helper itself, so insert is called on the same object.
     */
    public DatabaseManager getDao() {
        return this;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // AUTOINCREMENT means SQLite never hands out an id twice, even after rows are deleted.
        db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, art_file TEXT, src_file TEXT, sketch TEXT, type INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /* Adds one row and returns its id, or -1 when the insert failed. */
    public long insert(HistoryItem item) {
        ContentValues values = new ContentValues();
        values.put("art_file", item.getArtFile());
        values.put("src_file", item.getSrcFile());
        values.put("sketch", item.getSketch());
        values.put("type", item.getType());
        return getWritableDatabase().insert(TABLE, null, values);
    }
}
