/*
 * Implements AppIdMarketingSdk with no effect: initialize always returns true, and enable, event
 * and app-id calls are all ignored, so nothing is recorded or stored.
 */
package com.cydelor.baseevent.impl

import android.app.Application
import android.content.Context
import com.cydelor.baseevent.AppIdMarketingSdk

class NoOpAppIdSdk : AppIdMarketingSdk {
    override fun initialize(context: Application): Boolean {
        return true
    }

    override fun setEnabled(enabled: Boolean?) {
    }

    override fun onEvent(context: Context?, eventName: String?) {
    }

    override fun onEvent(context: Context?, eventName: String?, params: Map<String, String>?) {
    }

    override fun setAppId(appId: String) {
    }
}
