package com.cydelor.moblie.universal_track.bean

import android.os.Bundle

/** One event for the tracking channels: its name and parameters. */
class EventData @JvmOverloads constructor(
    var eventName: String? = null,
    var params: Bundle? = null
) {
    /** The same parameters as params. */
    var bundle: Bundle?
        get() = params
        set(value) {
            params = value
        }

    override fun toString(): String {
        val p = params?.keySet()?.joinToString(",", "{", "}") { "$it=${params?.get(it)}" } ?: "{}"
        return "EventData(eventName=$eventName, params=$p)"
    }
}
