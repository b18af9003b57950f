/*
 * Every overload funnels into send and differs only in how its arguments become a parameter map: a
 * lone value goes under the key "value", a key and value become a one-entry map, and a map passes
 * through unchanged. send then picks one route per event, either the tracker's EventData or a
 * Firebase Bundle built from the same strings, and never both.
 */
package com.cydelor.onevent

import android.content.Context
import android.os.Bundle
import com.cydelor.moblie.universal_track.UniversalTracker
import com.cydelor.moblie.universal_track.bean.EventBean
import com.google.firebase.analytics.FirebaseAnalytics

/**
 * Product events for the universal tracker's channels (Firebase, Adjust, Facebook). Before the
 * tracker is started, an event goes to Firebase Analytics alone, so none is lost.
 */
object OneEventLogger {

    private const val VALUE_KEY = "value"

    @JvmStatic
    fun onEvent(context: Context?, event: String) = send(context, event, null)

    @JvmStatic
    fun onEvent(context: Context?, event: String, value: String?) =
        send(context, event, mapOf(VALUE_KEY to value))

    @JvmStatic
    fun onEvent(context: Context?, event: String, params: Map<String, String?>?) = send(context, event, params)

    @JvmStatic
    fun onEvent(context: Context?, event: String, key: String, value: String?) =
        send(context, event, mapOf(key to value))

    @JvmStatic
    fun onEventWithParam(context: Context?, event: String, key: String, value: String?) =
        send(context, event, mapOf(key to value))

    @JvmStatic
    fun onEventWithParams(context: Context?, event: String, params: Map<String, String?>?) =
        send(context, event, params)

    @JvmStatic
    fun onEventWithValue(context: Context?, event: String, value: String?) =
        send(context, event, mapOf(VALUE_KEY to value))

    @JvmStatic
    fun logEvent(context: Context?, event: String) = send(context, event, null)

    @JvmStatic
    fun logEvent(context: Context?, event: String, value: String?) =
        send(context, event, mapOf(VALUE_KEY to value))

    @JvmStatic
    fun logEvent(context: Context?, event: String, key: String, value: String?) =
        send(context, event, mapOf(key to value))

    @JvmStatic
    fun logEventWithParam(context: Context?, event: String, value: String?) =
        send(context, event, mapOf(VALUE_KEY to value))

    @JvmStatic
    fun logEventValue(context: Context?, event: String, value: String?) =
        send(context, event, mapOf(VALUE_KEY to value))

    internal fun send(context: Context?, event: String, params: Map<String, String?>?) {
        // An empty event name is dropped before either route is tried.
        if (event.isEmpty()) {
            return
        }
        val tracker = UniversalTracker.getInstance()
        if (tracker.isEnabled()) {
            // Price 0.0 and no currency, order id or source, so the bundle EventBean builds holds
            // only the params.
            tracker.trackEvent(EventBean.createEvent(event, 0.0, null, null, null, params))
        } else if (context != null) {
            val bundle = Bundle()
            // A null map value is stored as a null string, under its key.
            params?.forEach { (k, v) -> bundle.putString(k, v) }
            // The application context is used when present; if it is null, the passed context is
            // used instead.
            FirebaseAnalytics.getInstance(context.applicationContext ?: context).logEvent(event, bundle)
        }
    }
}
