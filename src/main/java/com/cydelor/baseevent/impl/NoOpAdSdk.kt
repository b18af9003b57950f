/*
 * Implements EventAnalytics with no effect: initialize always reports success by returning true,
 * and every enable and event call is ignored, so nothing is recorded.
 */
package com.cydelor.baseevent.impl

import android.app.Application
import android.content.Context
import com.cydelor.baseevent.EventAnalytics

class NoOpAdSdk : EventAnalytics {
    override fun initialize(context: Application): Boolean {
        return true
    }

    override fun setEnabled(enabled: Boolean?) {
    }

    override fun onEvent(context: Context?, eventName: String?) {
    }

    override fun onEvent(context: Context?, eventName: String?, params: Map<String, String>?) {
    }
}
