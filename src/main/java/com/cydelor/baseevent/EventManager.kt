/*
 * A single process-wide instance, fetched with getInstance, holds up to three services. Any of
 * them can be set or replaced at any time, and setting null removes one. onEvent drops events with
 * a null or empty name and picks each service's overload by whether params has entries.
 */
package com.cydelor.baseevent

import android.content.Context

/**
 * Holds the app's event services (analytics, marketing, ad statistics) and sends each event to
 * every one that is set.
 */
class EventManager private constructor() {

    /**
     * The service fields are volatile so that a service set on one thread is seen by onEvent
     * running on another.
     */
    @Volatile
    private var eventAnalytics: EventAnalytics? = null

    @Volatile
    private var marketingSdk: AppIdMarketingSdk? = null

    @Volatile
    private var adSdk: AdSdk? = null

    fun setEventAnalytics(sdk: EventAnalytics?) {
        eventAnalytics = sdk
    }

    fun getEventAnalytics(): EventAnalytics? = eventAnalytics

    fun setMarketingSdk(sdk: AppIdMarketingSdk?) {
        marketingSdk = sdk
    }

    fun getMarketingSdk(): AppIdMarketingSdk? = marketingSdk

    fun setAdSdk(sdk: AdSdk?) {
        adSdk = sdk
    }

    fun getAdSdk(): AdSdk? = adSdk

    fun onEvent(context: Context?, eventName: String?, params: Map<String, String>? = null) {
        if (eventName.isNullOrEmpty()) {
            return
        }
        // A null or empty map is sent as a bare event, so ("open", {}) calls onEvent(context,
        // "open") on each service that is set.
        if (params.isNullOrEmpty()) {
            eventAnalytics?.onEvent(context, eventName)
            marketingSdk?.onEvent(context, eventName)
            adSdk?.onEvent(context, eventName)
        } else {
            eventAnalytics?.onEvent(context, eventName, params)
            marketingSdk?.onEvent(context, eventName, params)
            adSdk?.onEvent(context, eventName, params)
        }
    }

    companion object {
        private val INSTANCE = EventManager()

        @JvmStatic
        fun getInstance(): EventManager = INSTANCE
    }
}
