/*
 * Thin wrappers over EventBean.createEvent that add no rules of their own, so events built here
 * match EventBean's bundle layout.
 */
package com.cydelor.moblie.universal_track.bean

/** Builds EventData the way EventBean does. */
object EventDataFactory {

    @JvmStatic
    @JvmOverloads
    fun createEvent(eventName: String, params: Map<String, String?>? = null): EventData =
        EventBean.createEvent(eventName, 0.0, null, null, null, params)

    /**
     * value takes the price slot, so it becomes "price" only when above 0; with 0.0 the currency
     * is dropped too.
     */
    @JvmStatic
    fun createValueEvent(
        eventName: String,
        value: Double,
        currency: String?,
        orderId: String?,
        source: String?,
        params: Map<String, String?>?
    ): EventData = EventBean.createEvent(eventName, value, currency, orderId, source, params)
}
