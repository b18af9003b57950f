/*
 * Sends analytics events to Firebase Analytics through the EventAnalytics interface kept by
 * EventManager. The companion init registers a new instance and immediately calls initialize. That
 * call obtains the FirebaseAnalytics instance and sets user properties for country, language,
 * version, channel and device id. Both onEvent overloads log through that instance and write a
 * debug line, while setDebug does nothing.
 */
package com.cydelor.firebase.impl

import android.app.Application
import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import com.google.firebase.analytics.FirebaseAnalytics
import com.cydelor.baseevent.EventAnalytics
import com.cydelor.baseevent.EventManager
import com.cydelor.common.utils.AppInfoUtils
import com.cydelor.common.utils.LogUtils
import java.util.Locale

class FirebaseStatImpl private constructor() : EventAnalytics {

    private val tag = "FirebaseStat"
    /**
     * Set by initialize. Until then the !! in each onEvent throws, the surrounding catch absorbs
     * it, and the event only reaches the debug log.
     */
    private var analytics: FirebaseAnalytics? = null

    override fun setDebug(isDebug: Boolean?) {
    }

    override fun initialize(app: Application): Boolean {
        analytics = FirebaseAnalytics.getInstance(app.applicationContext)
        val config = app.applicationContext.getSharedPreferences("camera_config_pref", Context.MODE_PRIVATE)
        // Country comes from a saved preference and defaults to empty, in which case no country
        // property is set.
        val country = config.getString("country_code_220", "")
        if (!TextUtils.isEmpty(country)) {
            analytics!!.setUserProperty("country", country)
        }
        // Language is the language code of the device default locale at initialize time, for
        // example en.
        val locale = Locale.getDefault()
        analytics!!.setUserProperty("language", locale.language)
        analytics!!.setUserProperty("version", AppInfoUtils.getVersionName(app.applicationContext))
        analytics!!.setUserProperty("channel", AppInfoUtils.getMetaDataString(app.applicationContext, "UMENG_CHANNEL", null))
        analytics!!.setUserProperty("deviceId", AppInfoUtils.getDeviceId(app.applicationContext))
        return true
    }


    override fun onEvent(context: Context?, eventId: String?, params: Map<String, String>?) {
        val bundle = Bundle()
        try {
            for ((k, v) in params.orEmpty()) {
                bundle.putString(k, v)
            }
            analytics!!.logEvent(eventId!!, bundle)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // A null or empty map logs just the event id. Otherwise pairs are joined as key:value;,
        // for example a:1;b:2;.
        if (params == null || params.isEmpty()) {
            LogUtils.debug(tag, "event :$eventId ")
        } else {
            val buffer = StringBuffer()
            for ((key, value) in params) {
                buffer.append("$key:$value;")
            }
            LogUtils.debug(tag, "event :$eventId，prarms:$buffer")
        }
    }


    override fun onEvent(context: Context?, eventId: String?) {
        try {
            analytics!!.logEvent(eventId!!, Bundle())
        } catch (e: Exception) {
        }
        LogUtils.debug(tag, "event :$eventId ")
    }

    companion object {
        fun init(application: Application) {
            EventManager.getInstance().setEventAnalytics(FirebaseStatImpl())
            val sdk = EventManager.getInstance().getEventAnalytics()
            sdk!!.initialize(application)
        }
    }
}
