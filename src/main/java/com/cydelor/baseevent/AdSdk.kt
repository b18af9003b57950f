package com.cydelor.baseevent

import android.app.Application
import android.content.Context

/** An ad-network statistics service that EventManager sends events to. */
interface AdSdk {
    fun initialize(context: Application): Boolean

    /** Turns the service's debug logging on or off. */
    fun setDebug(isDebug: Boolean?) {}

    /** Turns sending on or off. */
    fun setEnabled(enabled: Boolean?) {}

    fun onEvent(context: Context?, eventName: String?)

    fun onEvent(context: Context?, eventName: String?, params: Map<String, String>?)
}
