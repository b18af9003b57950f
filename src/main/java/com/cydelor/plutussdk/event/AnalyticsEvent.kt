/*
 * Represents one analytics event: an id plus optional string extras, an optional Bundle and a
 * flag. The private constructor leaves the Factory methods as the only way to build one.
 */
package com.cydelor.plutussdk.event

import android.os.Bundle

/**
 * 打点的事件对象
 */
class AnalyticsEvent private constructor(val id: String) {
    var extras: HashMap<String, String>? = null
    var flagged: Boolean = false
    var bundle: Bundle? = null

    companion object Factory {
        fun create(id: String) = AnalyticsEvent(id)

        fun createWithParams(id: String, param: Bundle): AnalyticsEvent {
            val event = AnalyticsEvent(id)
            event.bundle = param
            return event
        }

        /**
         * The value goes through EventUtils.put, so its spaces become underscores and extras is
         * created on first use.
         */
        fun createWithKeyValue(id: String, key: String, value: String): AnalyticsEvent {
            val event = AnalyticsEvent(id)
            return EventUtils.put(event, key, value)
        }
    }
}
