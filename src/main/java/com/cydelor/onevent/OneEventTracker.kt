/*
 * Entry points that reuse OneEventLogger.send, so they share its routing and its empty-name check;
 * the four-argument trackEvent sends one key/value parameter, the others send none.
 */
package com.cydelor.onevent

import android.content.Context

/** Ad and result-page events, sent the way OneEventLogger sends them. */
object OneEventTracker {

    @JvmStatic
    fun onEvent(context: Context?, event: String) = OneEventLogger.send(context, event, null)

    @JvmStatic
    fun logEvent(context: Context?, event: String) = OneEventLogger.send(context, event, null)

    @JvmStatic
    fun trackEvent(context: Context?, event: String) = OneEventLogger.send(context, event, null)

    @JvmStatic
    fun trackEvent(context: Context?, event: String, key: String, value: String?) =
        OneEventLogger.send(context, event, mapOf(key to value))
}
