/*
 * Implements AnalyticsTracker without doing anything: initialize returns true, and token, enable
 * and event calls are dropped. The attribution callback is not kept, so it is never invoked.
 */
package com.cydelor.baseevent.impl

import android.app.Application
import android.content.Context
import com.cydelor.baseevent.AnalyticsTracker
import com.cydelor.baseevent.bean.Attribution

class StubAnalytics : AnalyticsTracker {
    override fun setAttributionCallback(attributionCallback: (attribution: Attribution) -> Unit) {
    }

    override fun setEnabled(enable: Boolean?) {
    }

    override fun setAppToken(apptoken: String) {
    }

    /**
     * Always null here, so callers must handle a missing attribution.
     */
    override fun getAttribution(): Attribution? {
        return null
    }

    override fun initialize(context: Application): Boolean {
        return true
    }

    override fun onEvent(context: Context?, eventName: String?) {
    }

    override fun onEvent(context: Context?, eventName: String?, params: Map<String, String>?) {
    }
}
