/*
 * Forwards app events to the Facebook App Events logger through the AppIdMarketingSdk interface
 * that EventManager holds. The companion setup registers a new instance with EventManager, stores
 * the app id on it, configures and activates the Facebook SDK, and then calls initialize. Both
 * onEvent overloads send through the shared logger and write a debug log line.
 */
package com.cydelor.facebook

import android.app.Application
import android.content.Context
import android.os.Bundle
import com.facebook.FacebookSdk
import com.facebook.LoggingBehavior
import com.facebook.appevents.AppEventsLogger
import com.cydelor.baseevent.AppIdMarketingSdk
import com.cydelor.baseevent.EventManager
import com.cydelor.common.utils.LogUtils
import com.cydelor.common.utils.StringUtils

class FacebookStatImpl private constructor() : AppIdMarketingSdk {

    private val tag = "FacebookStat"
    /**
     * Null until initialize or initLogger succeeds. Both onEvent overloads share it, and while it
     * is null they build it from the passed context instead of sending the event.
     */
    private var logger: AppEventsLogger? = null
    /**
     * Checked by initialize and initLogger: while it is null or empty they create no logger and
     * return false.
     */
    private var appId: String? = null


    override fun setDebug(isDebug: Boolean?) {
        FacebookSdk.setIsDebugEnabled(isDebug!!)
        // Extra App Events logging is only added when debugging is on, and nothing here removes it
        // again.
        if (isDebug) {
            FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS)
        }
    }

    override fun setAppId(id: String) {
        appId = id
    }

    override fun initialize(app: Application): Boolean {
        if (StringUtils.isEmpty(appId)) {
            LogUtils.error("FacebookStatImpl", "ApplicationId : com.facebook.sdk.ApplicationId is empty !!!!!")
            return false
        }
        logger = AppEventsLogger.newLogger(app.applicationContext)
        return true
    }

    private fun initLogger(context: Context): Boolean {
        if (StringUtils.isEmpty(appId)) {
            LogUtils.error("FacebookStatImpl", "ApplicationId : com.facebook.sdk.ApplicationId is empty !!!!!")
            return false
        }
        logger = AppEventsLogger.newLogger(context)
        return true
    }


    override fun onEvent(context: Context?, eventId: String?, params: Map<String, String>?) {
        val bundle = Bundle()
        try {
            // A null map is treated as empty: the event is sent without parameters.
            for ((k, v) in params.orEmpty()) {
                bundle.putString(k, v)
            }
            // Copied to a local so the null check and the call both see the same value of the
            // mutable field.
            val logger = logger
            if (logger == null) {
                initLogger(context!!)
            } else {
                logger.logEvent(eventId, bundle)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        if (params == null || params.isEmpty()) {
            LogUtils.debug(tag, "event :$eventId ")
        } else {
            // Pairs are joined as key:value; so a map iterating a=1 then b=2 logs a:1;b:2;.
            val buffer = StringBuffer()
            for ((key, value) in params) {
                buffer.append("$key:$value;")
            }
            LogUtils.debug(tag, "event :$eventId，prarms:$buffer")
        }
    }


    override fun onEvent(context: Context?, eventId: String?) {
        val logger = logger
        if (logger == null) {
            initLogger(context!!)
        } else {
            logger.logEvent(eventId)
        }
        LogUtils.debug(tag, "event :$eventId ")
    }

    companion object {

        fun setup(application: Application, appId: String) {
            EventManager.getInstance().setMarketingSdk(FacebookStatImpl())
            val sdk = EventManager.getInstance().getMarketingSdk()
            // The app id must be stored before initialize runs below, because initialize returns
            // false while the id is empty.
            sdk!!.setAppId(appId)
            initSdk(application, appId)
            EventManager.getInstance().getMarketingSdk()!!.initialize(application)
        }

        fun initSdk(application: Application, appId: String) {
            FacebookSdk.setApplicationId(appId)
            // Initialization is skipped when the SDK is already initialized, so a repeated call
            // only sets the id again and reactivates the app.
            if (!FacebookSdk.isInitialized()) {
                FacebookSdk.sdkInitialize(application.applicationContext)
            }
            AppEventsLogger.activateApp(application)
        }
    }
}
