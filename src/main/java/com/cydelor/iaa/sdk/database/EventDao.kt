/*
 * Room queries on table_iaa_events keyed by eventKey: fetch or count the rows for one key, delete
 * the rows for a list of keys, and insert entities.
 */
package com.cydelor.iaa.sdk.database

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query

@Dao
interface EventDao {
    @Query("SELECT * FROM table_iaa_events WHERE eventKey = :key")
    fun queryByKey(key: String): List<EventEntity>
    @Query("SELECT count(*) FROM table_iaa_events WHERE eventKey = :key")
    fun countByKey(key: String): Int
    @Query("DELETE FROM table_iaa_events WHERE eventKey in (:keys)")
    fun delete(keys: List<String>)
    @Insert
    fun insert(vararg event: EventEntity)
}
