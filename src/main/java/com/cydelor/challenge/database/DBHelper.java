/*
 * A process-wide singleton holding one LocalOpenHelper and passing every data call straight to its
 * writable SQLiteDatabase. connectDB must run first; until then each data method throws
 * IllegalStateException through getDatabase.
 */
package com.cydelor.challenge.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;

/** The one connection to the challenge database, opened by connectDB. */
public class DBHelper {
    private static final DBHelper INSTANCE = new DBHelper();

    private LocalOpenHelper openHelper;

    public static DBHelper getInstance() {
        return INSTANCE;
    }

    /**
     * Only the first call creates the helper; later calls, even with another database name, keep
     * the first connection, and the application context is stored rather than the one passed.
     */
    public synchronized void connectDB(Context context, String databaseName) {
        if (openHelper == null) {
            openHelper = new LocalOpenHelper(context.getApplicationContext(), databaseName);
        }
    }

    public synchronized boolean isConnected() {
        return openHelper != null;
    }

    synchronized SQLiteDatabase getDatabase() {
        if (openHelper == null) {
            throw new IllegalStateException("database not connected");
        }
        // getWritableDatabase opens, creates or upgrades the database on first use, so that work
        // runs on whichever thread makes the first data call.
        return openHelper.getWritableDatabase();
    }

    public long insert(String table, ContentValues values) {
        // Returns the new row id, or -1 when SQLite rejects the row.
        return getDatabase().insert(table, null, values);
    }

    /** Inserts or replaces every row in one transaction. */
    public void replace(String table, List<ContentValues> valuesList) {
        SQLiteDatabase db = getDatabase();
        // All rows commit together; if a replace throws, endTransaction runs without
        // setTransactionSuccessful and every row of the batch is rolled back.
        db.beginTransaction();
        try {
            for (ContentValues values : valuesList) {
                db.replace(table, null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public int update(String table, String selection, String[] selectionArgs, ContentValues values) {
        return getDatabase().update(table, values, selection, selectionArgs);
    }

    public int delete(String table, String selection, String[] selectionArgs) {
        return getDatabase().delete(table, selection, selectionArgs);
    }

    public int deleteAll(String table) {
        return getDatabase().delete(table, null, null);
    }

    public Cursor query(String table, String selection, String[] selectionArgs, String orderBy, String limit) {
        // A null column list selects all columns; the caller owns the returned Cursor and must
        // close it.
        return getDatabase().query(table, null, selection, selectionArgs, null, null, orderBy, limit);
    }

    public Cursor queryAll(String table) {
        return getDatabase().query(table, null, null, null, null, null, null);
    }
}
