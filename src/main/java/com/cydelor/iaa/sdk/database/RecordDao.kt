package com.cydelor.iaa.sdk.database

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

/**
 * The saved iaa preference values: one row per key, its value typed by a prefix ("S:", "I:" ...).
 */
@Dao
interface RecordDao {
    @Query("SELECT * FROM table_iaa_events")
    fun getAll(): List<IaaEvent>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(events: List<IaaEvent>)
}
