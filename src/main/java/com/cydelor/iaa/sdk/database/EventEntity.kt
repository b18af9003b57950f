package com.cydelor.iaa.sdk.database

import androidx.room.Entity

/**
 * One tracked app event: its id (the event key) and its parameters as lower-case JSON.
 */
@Entity(tableName = "table_iaa_events")
class EventEntity : IaaEvent() {

    var key: String
        get() = eventKey
        set(value) {
            eventKey = value
        }

    /** The event's parameters as JSON, or null when it has none. */
    fun params(): String? = value

    override fun toString(): String = "EventEntity(key=$eventKey, value=$value)"
}
