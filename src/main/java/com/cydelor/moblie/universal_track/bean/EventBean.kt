package com.cydelor.moblie.universal_track.bean

import android.os.Bundle

/**
 * Builds EventData. A positive price goes in as "price" (double) with its "currency"; the order
 * id as "order_Id", a source as "source", and every other parameter as a string.
 */
object EventBean {

    @JvmStatic
    fun createEvent(
        eventName: String,
        price: Double,
        currency: String?,
        orderId: String?,
        source: String?,
        params: Map<String, String?>?
    ): EventData {
        val bundle = Bundle()
        if (price > 0) {
            bundle.putDouble("price", price)
            if (!currency.isNullOrEmpty()) {
                bundle.putString("currency", currency)
            }
        }
        if (!orderId.isNullOrEmpty()) {
            bundle.putString("order_Id", orderId)
        }
        if (!source.isNullOrEmpty()) {
            bundle.putString("source", source)
        }
        params?.forEach { (k, v) -> bundle.putString(k, v) }
        return EventData(eventName, bundle)
    }

    /** An Adjust event: its name is the Adjust event token. */
    @JvmStatic
    fun createAdjustEvent(
        eventToken: String,
        price: Double,
        currency: String?,
        orderId: String?,
        params: Map<String, String?>?
    ): EventData = createEvent(eventToken, price, currency, orderId, null, params)

    @JvmStatic
    fun createFacebookEvent(
        eventName: String,
        price: Double,
        currency: String?,
        orderId: String?,
        params: Map<String, String?>?
    ): EventData = createEvent(eventName, price, currency, orderId, null, params)
}
