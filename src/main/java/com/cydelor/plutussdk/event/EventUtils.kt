/*
 * Adds key/value extras to an AnalyticsEvent, creating its map when needed and rewriting the value
 * before it is stored.
 */
package com.cydelor.plutussdk.event

object EventUtils {
    fun put(
        event: AnalyticsEvent,
        key: String,
        value: String
    ): AnalyticsEvent {
        return putSanitized(
            event,
            key, value
        )
    }

    private fun putSanitized(
        event: AnalyticsEvent,
        key: String,
        value: String
    ): AnalyticsEvent {
        // A repeated key replaces the earlier value; only the value is rewritten, so "new user" is
        // stored as "new_user" while the key stays as given.
        if (event.extras == null) {
            event.extras = HashMap()
        }
        // replace spaces with underscores
        event.extras!![key] = value.replace(" ", "_")
        return event
    }
}
