/*
 * Implements the iaa database by hand: a single table keyed by eventKey, schema version 2, checked
 * against a fixed identity hash. Two lazily created DAOs share the database. EventDaoImpl reads,
 * counts, deletes and plainly inserts rows. RecordDaoImpl reads every row and inserts with
 * replace. Both read through readAll and write through write.
 */
package com.cydelor.iaa.sdk.database

import android.database.Cursor
import androidx.room.DatabaseConfiguration
import androidx.room.InvalidationTracker
import androidx.room.RoomMasterTable
import androidx.room.RoomOpenHelper
import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.db.SupportSQLiteOpenHelper

/**
 * The implementation Room.databaseBuilder looks up for IaaDataBase: one table, table_iaa_events,
 * with the columns of IaaEvent.
 */
class IaaDataBase_Impl : IaaDataBase() {

    /**
     * Each DAO is built on first use and then reused for this database instance.
     */
    private val eventDao by lazy { EventDaoImpl(this) }
    private val recordDao by lazy { RecordDaoImpl(this) }

    override fun createOpenHelper(config: DatabaseConfiguration): SupportSQLiteOpenHelper {
        // Room compares IDENTITY_HASH with the hash stored in its master table on open. The
        // version number passed here and that hash describe the schema below, so a schema change
        // must update both.
        val callback = RoomOpenHelper(config, object : RoomOpenHelper.Delegate(2) {
            override fun createAllTables(db: SupportSQLiteDatabase) {
                // eventKey is the primary key, so each key has at most one row. A plain INSERT of
                // an existing key fails, while INSERT OR REPLACE overwrites it.
                db.execSQL("CREATE TABLE IF NOT EXISTS `$TABLE` (`eventKey` TEXT NOT NULL, `value` TEXT, PRIMARY KEY(`eventKey`))")
                db.execSQL(RoomMasterTable.CREATE_QUERY)
                db.execSQL(RoomMasterTable.createInsertQuery(IDENTITY_HASH))
            }

            override fun dropAllTables(db: SupportSQLiteDatabase) {
                db.execSQL("DROP TABLE IF EXISTS `$TABLE`")
            }

            override fun onCreate(db: SupportSQLiteDatabase) {
            }

            override fun onOpen(db: SupportSQLiteDatabase) {
                // Starts the invalidation tracker for this connection so that observers of the
                // table are told of writes.
                internalInitInvalidationTracker(db)
            }
        }, IDENTITY_HASH)
        return config.sqliteOpenHelperFactory.create(
            SupportSQLiteOpenHelper.Configuration.builder(config.context)
                .name(config.name).callback(callback).build()
        )
    }

    override fun createInvalidationTracker(): InvalidationTracker = InvalidationTracker(this, TABLE)

    override fun clearAllTables() {
        // Deletes the rows but keeps the table and Room's master table.
        openHelper.writableDatabase.execSQL("DELETE FROM `$TABLE`")
    }

    override fun eventDao(): EventDao = eventDao

    override fun recordDao(): RecordDao = recordDao

    private class EventDaoImpl(private val db: IaaDataBase) : EventDao {
        override fun queryByKey(key: String): List<EventEntity> =
            readAll(db.query("SELECT * FROM $TABLE WHERE eventKey = ?", arrayOf(key))) { EventEntity() }

        override fun countByKey(key: String): Int =
            db.query("SELECT count(*) FROM $TABLE WHERE eventKey = ?", arrayOf(key)).use {
                if (it.moveToFirst()) it.getInt(0) else 0
            }

        override fun delete(keys: List<String>) {
            // Builds one placeholder per key. For ["a","b"] this gives "?,?", and each key is
            // bound as an argument rather than pasted into the SQL.
            val marks = keys.joinToString(",") { "?" }
            db.openHelper.writableDatabase.execSQL("DELETE FROM $TABLE WHERE eventKey in ($marks)", keys.toTypedArray())
        }

        override fun insert(vararg event: EventEntity) {
            // A plain insert, so passing a key that is already stored, or repeated within this
            // call, makes write throw.
            write(db, "INSERT INTO", event.toList())
        }
    }

    private class RecordDaoImpl(private val db: IaaDataBase) : RecordDao {
        override fun getAll(): List<IaaEvent> = readAll(db.query("SELECT * FROM $TABLE", null)) { IaaEvent() }

        override fun insert(events: List<IaaEvent>) {
            write(db, "INSERT OR REPLACE INTO", events)
        }
    }

    companion object {
        private const val TABLE = "table_iaa_events"
        private const val IDENTITY_HASH = "iaa-events-2"

        /**
         * The cursor is closed by use even if a column lookup throws. getColumnIndexOrThrow fails
         * when eventKey or value is missing from the result.
         */
        private fun <T : IaaEvent> readAll(cursor: Cursor, create: () -> T): List<T> = cursor.use {
            val key = it.getColumnIndexOrThrow("eventKey")
            val value = it.getColumnIndexOrThrow("value")
            val list = ArrayList<T>()
            while (it.moveToNext()) {
                list.add(create().apply {
                    eventKey = it.getString(key)
                    // A SQL NULL is kept as a Kotlin null rather than read as a string.
                    this.value = if (it.isNull(value)) null else it.getString(value)
                })
            }
            list
        }

        /** Writes all rows in one transaction; a failed row (a repeated key on plain insert) throws. */
        private fun write(db: IaaDataBase, verb: String, events: List<IaaEvent>) {
            // All rows are written in one transaction. If any row throws, setTransactionSuccessful
            // is skipped and endTransaction rolls back the whole batch: writing a, b, a with plain
            // INSERT stores nothing.
            db.beginTransaction()
            try {
                db.compileStatement("$verb `$TABLE` (`eventKey`,`value`) VALUES (?,?)").use { statement ->
                    for (event in events) {
                        statement.bindString(1, event.eventKey)
                        val value = event.value
                        if (value == null) statement.bindNull(2) else statement.bindString(2, value)
                        statement.executeInsert()
                        // The compiled statement is reused for every row, so the bindings are
                        // cleared after each insert before the next row is bound.
                        statement.clearBindings()
                    }
                }
                db.setTransactionSuccessful()
            } finally {
                db.endTransaction()
            }
        }
    }
}
