/*
 * Contract for an attribution tracker. It takes an app token, reports attribution through a
 * callback or getAttribution, and receives events like the other event services.
 */
package com.cydelor.baseevent

import android.app.Application
import android.content.Context
import com.cydelor.baseevent.bean.Attribution

/** An install-attribution tracker (e.g. Adjust): app token, attribution, events. */
interface AnalyticsTracker {
    fun setAttributionCallback(attributionCallback: (attribution: Attribution) -> Unit)

    fun setEnabled(enable: Boolean?)

    fun setAppToken(apptoken: String)

    /**
     * The result may be null, so callers check it before use.
     */
    fun getAttribution(): Attribution?

    fun initialize(context: Application): Boolean

    fun onEvent(context: Context?, eventName: String?)

    fun onEvent(context: Context?, eventName: String?, params: Map<String, String>?)
}
