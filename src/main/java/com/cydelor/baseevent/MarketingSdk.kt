package com.cydelor.baseevent

import android.app.Application
import android.content.Context

/** A marketing service (e.g. Facebook app events) that EventManager sends events to. */
interface MarketingSdk {
    fun initialize(context: Application): Boolean

    /** Turns the service's debug logging on or off. */
    fun setDebug(isDebug: Boolean?) {}

    /** Turns sending on or off. */
    fun setEnabled(enabled: Boolean?) {}

    fun onEvent(context: Context?, eventName: String?)

    fun onEvent(context: Context?, eventName: String?, params: Map<String, String>?)
}
