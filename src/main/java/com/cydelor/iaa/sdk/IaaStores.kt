package com.cydelor.iaa.sdk

import com.cydelor.iaa.sdk.database.EventDao
import com.cydelor.iaa.sdk.database.EventEntity
import com.cydelor.iaa.sdk.preference.MemoryPreference
import com.cydelor.iaa.sdk.preference.PreferenceStore

/** The store of the iaa values: kept in memory, saved to and restored from the iaa database. */
internal val sp: PreferenceStore by lazy { MemoryPreference() }

/** The tracked app events. */
internal val eventsDao: EventDao by lazy(AutoIaaV2ModelEventsDaoLambda)

/** Reads the tracked events of one id. */
internal interface EventStore {
    fun count(id: String): Int
    fun queryEvents(id: String): List<EventEntity>
}

private val databaseEventStore = object : EventStore {
    override fun count(id: String): Int = eventsDao.countByKey(id)
    override fun queryEvents(id: String): List<EventEntity> = eventsDao.queryByKey(id)
}

internal fun eventStore(): EventStore = databaseEventStore
