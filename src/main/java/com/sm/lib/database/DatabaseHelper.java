/*
 * Keeps one process-wide SQLite helper and the writable database it opens, so every caller shares
 * a single connection. The first getInstance call builds the helper and opens the database; on a
 * fresh file this runs onCreate, which creates the table from DatabaseSchema. Later calls return
 * the same objects and ignore their context.
 */
package com.sm.lib.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "fd";
    private static final int DATABASE_VERSION = 1;
    private static DatabaseHelper instance;
    private static SQLiteDatabase database;

    private DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public static synchronized DatabaseHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (DatabaseHelper.class) {
                if (instance == null) {
                    instance = new DatabaseHelper(context);
                    // The static database field is set only here, so getDatabase returns null
                    // until getInstance has run once.
                    database = instance.getWritableDatabase();
                }
            }
        }
        return instance;
    }

    public SQLiteDatabase getDatabase() {
        return database;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTables(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    private void createTables(SQLiteDatabase db) {
        db.execSQL(DatabaseSchema.createTableSql());
    }

}
