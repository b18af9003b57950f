/*
 * Only getClass().getDeclaredClasses() is searched, so the concrete subclass itself must declare
 * the @Table classes; ones declared in its superclasses are not seen. Column sets on create use
 * getSchemaVersion, while upgrades use the newVersion SQLite passes in.
 */
package com.cydelor.challenge.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.List;

/**
 * Builds the database from the @Table classes nested in the subclass: each table is created with
 * its @Column constants; on an upgrade, tables and columns whose since is above the old version
 * are added.
 */
public abstract class DefaultOpenHelper extends SQLiteOpenHelper {

    protected DefaultOpenHelper(Context context, String databaseName, int version) {
        super(context, databaseName, null, version);
    }

    protected abstract int getSchemaVersion();

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (Class<?> table : getClass().getDeclaredClasses()) {
            if (table.getAnnotation(Table.class) != null) {
                createTable(db, table);
            }
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        for (Class<?> table : getClass().getDeclaredClasses()) {
            Table annotation = table.getAnnotation(Table.class);
            if (annotation == null) {
                continue;
            }
            // A table added after oldVersion is created whole, with all its columns up to
            // getSchemaVersion, and skips the ALTER step; for example old version 2 and a table
            // since 3 gives CREATE TABLE.
            if (annotation.since() > oldVersion) {
                createTable(db, table);
                continue;
            }
            String name = TableColumnUtils.pluralize(table.getSimpleName());
            // Only columns whose since lies in oldVersion exclusive to newVersion inclusive are
            // added; PRIMARY KEY is stripped because SQLite's ADD COLUMN cannot add a primary key
            // column.
            for (String def : TableColumnUtils.columnDefinitions(table, oldVersion, newVersion)) {
                db.execSQL("ALTER TABLE " + name + " ADD COLUMN " + def.replace(" PRIMARY KEY", ""));
            }
        }
    }

    private void createTable(SQLiteDatabase db, Class<?> table) {
        // The range 0 to getSchemaVersion takes every column whose since is from 1 up to the
        // schema version; IF NOT EXISTS makes a repeated create do nothing.
        List<String> defs = TableColumnUtils.columnDefinitions(table, 0, getSchemaVersion());
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TableColumnUtils.pluralize(table.getSimpleName())
                + " (" + String.join(", ", defs) + ")");
    }
}
