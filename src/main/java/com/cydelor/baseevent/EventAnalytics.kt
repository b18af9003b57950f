package com.cydelor.baseevent

import android.app.Application
import android.content.Context

/** An analytics service (e.g. Firebase Analytics) that EventManager sends events to. */
interface EventAnalytics {
    fun initialize(context: Application): Boolean

    /** Turns the service's debug logging on or off. */
    fun setDebug(isDebug: Boolean?) {}

    /** Turns sending on or off. */
    fun setEnabled(enabled: Boolean?) {}

    fun onEvent(context: Context?, eventName: String?)

    fun onEvent(context: Context?, eventName: String?, params: Map<String, String>?)
}
