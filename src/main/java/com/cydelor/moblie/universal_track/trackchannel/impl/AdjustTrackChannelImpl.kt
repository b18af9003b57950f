/*
 * Connects the generic tracking channel to the Adjust SDK. init pulls an AdjustTrackConfig from
 * the shared config map, records the application and debug flag, and then starts the SDK, which
 * also hooks activity resume and pause into Adjust's session tracking. Events are converted to
 * AdjustEvent objects, with revenue and order id taken from reserved Bundle keys. Attribution
 * updates from the SDK are cached in attributionBean and sent as an in-process broadcast, and a
 * later "fetch_attribution" command sends the cached value again.
 */
package com.cydelor.moblie.universal_track.trackchannel.impl

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Bundle
import android.os.Process
import android.text.TextUtils
import android.util.Log

import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustAttribution
import com.adjust.sdk.AdjustConfig
import com.adjust.sdk.AdjustEvent
import com.adjust.sdk.AdjustEventFailure
import com.adjust.sdk.AdjustEventSuccess
import com.adjust.sdk.AdjustSessionFailure
import com.adjust.sdk.AdjustSessionSuccess
import com.adjust.sdk.LogLevel
import com.cydelor.moblie.universal_track.TrackLogger
import com.cydelor.moblie.universal_track.UniversalConfig
import com.cydelor.moblie.universal_track.bean.AdjustAttributionBean
import com.cydelor.moblie.universal_track.bean.CommendData
import com.cydelor.moblie.universal_track.bean.EventData
import com.cydelor.moblie.universal_track.trackchannel.TrackChannel
import com.cydelor.moblie.universal_track.trackchannel.config.AdjustTrackConfig

import java.security.InvalidParameterException

class AdjustTrackChannelImpl : TrackChannel {

    /**
     * The application, sandbox and adjustConfig fields are set only by init, and initAdjust reads
     * them, so they must be assigned before it runs.
     */
    private lateinit var application: Application
    private var sandbox = false
    private lateinit var adjustConfig: AdjustTrackConfig
    /**
     * Latest attribution reported by the SDK; it stays null until the first attribution callback
     * arrives.
     */
    private var attributionBean: AdjustAttributionBean? = null

    private fun initAdjust() {
        // The debug flag from UniversalConfig chooses both the SDK environment here and the log
        // level below: sandbox with verbose logs, or production with logging suppressed.
        val environment = if (sandbox) AdjustConfig.ENVIRONMENT_SANDBOX else AdjustConfig.ENVIRONMENT_PRODUCTION

        // An empty or null token throws InvalidParameterException, and init does not catch it, so
        // the exception reaches the caller of init.
        if (TextUtils.isEmpty(adjustConfig.adjustToken)) {
            throw InvalidParameterException("Init AdjustTrackChannel with error : adjustToken is null")
        }

        val mConfig = AdjustConfig(application.applicationContext, adjustConfig.adjustToken, environment)
        mConfig.setLogLevel(if (sandbox) LogLevel.VERBOSE else LogLevel.SUPRESS)
        mConfig.setOnEventTrackingSucceededListener { eventSuccess -> onEventTrackingSucceeded(eventSuccess) }
        mConfig.setOnEventTrackingFailedListener { eventFailure -> onEventTrackingFailed(eventFailure) }
        mConfig.setOnSessionTrackingSucceededListener { sessionSuccess -> onSessionTrackingSucceeded(sessionSuccess) }
        mConfig.setOnSessionTrackingFailedListener { sessionFailure -> onSessionTrackingFailed(sessionFailure) }
        // The callback passes this channel explicitly, so the attribution is cached on the
        // instance that configured the SDK.
        mConfig.setOnAttributionChangedListener { attribution -> onAttributionChanged(this@AdjustTrackChannelImpl, attribution) }
        mConfig.setEventBufferingEnabled(true)

        // The lifecycle callbacks are registered only after the SDK has been created, so any later
        // resume or pause goes to an SDK that already exists.
        Adjust.onCreate(mConfig)
        registerLifecycleCallbacks(application)
    }

    private fun onEventTrackingSucceeded(eventSuccessResponseData: AdjustEventSuccess?) {
        TrackLogger.logDebug("UniversalTracker", "Adjust: TrackingSucceeded: $eventSuccessResponseData")
    }

    private fun onEventTrackingFailed(eventFailureResponseData: AdjustEventFailure?) {
        TrackLogger.logDebug("UniversalTracker", "Adjust: TrackingFailed: $eventFailureResponseData")
    }

    private fun onSessionTrackingSucceeded(sessionSuccessResponseData: AdjustSessionSuccess?) {
        TrackLogger.logDebug("UniversalTracker", "Adjust SessionTrackingSucceeded: $sessionSuccessResponseData")
    }

    private fun onSessionTrackingFailed(sessionFailureResponseData: AdjustSessionFailure?) {
        TrackLogger.logDebug("UniversalTracker", "Adjust: SessionTrackingFailed: $sessionFailureResponseData")
    }

    /**
     * Copies the SDK attribution into a cached bean and then broadcasts it.
     */
    private fun onAttributionChanged(channelImpl: AdjustTrackChannelImpl, attribution: AdjustAttribution?) {
        TrackLogger.logDebug("UniversalTracker", "Adjust: OnAttributionChanged : $attribution")
        // The bean is created even when attribution is null, so a null callback still sets
        // attributionBean to a non-null empty bean, and later fetch commands will broadcast it.
        if (channelImpl.attributionBean == null) {
            channelImpl.attributionBean = AdjustAttributionBean()
        }
        if (attribution != null) {
            channelImpl.attributionBean?.adgroup = attribution.adgroup
            channelImpl.attributionBean?.adid = attribution.adid
            channelImpl.attributionBean?.campaign = attribution.campaign
            channelImpl.attributionBean?.clickLabel = attribution.clickLabel
            channelImpl.attributionBean?.creative = attribution.creative
            channelImpl.attributionBean?.network = attribution.network
            channelImpl.attributionBean?.trackerName = attribution.trackerName
            channelImpl.attributionBean?.trackerToken = attribution.trackerToken
        }
        // The broadcast happens on every callback, including one with null attribution.
        channelImpl.broadcastAttribution()
    }

    private fun registerLifecycleCallbacks(application: Application) {
        val lifecycleCallbacks = AdjustLifecycleCallbacks()
        application.registerActivityLifecycleCallbacks(lifecycleCallbacks)
    }

    /**
     * Sends the cached bean through LocalBroadcastManager, which delivers it only to receivers
     * registered in this process under the action string below; the extra key is
     * "adjustAttribution".
     */
    private fun broadcastAttribution() {
        val intent = Intent()
        intent.action = "gx.action.adjust_attribution_changed"
        intent.putExtra("adjustAttribution", attributionBean)
        intent.`package` = application.packageName
        LocalBroadcastManager.getInstance(application).sendBroadcast(intent)
    }

    /**
     * Builds one AdjustEvent from the event name. The reserved keys price, currency and order_Id
     * become revenue and order id, and every other key becomes a partner parameter.
     */
    override fun trackEvent(eventData: EventData) {
        val event = AdjustEvent(eventData.eventName)
        val bundle = eventData.params
        if (bundle != null && !bundle.isEmpty) {
            // getDouble returns 0.0 when "price" is missing, so revenue is set only for a positive
            // price. For example, price 4.99 with currency "USD" gives setRevenue(4.99, "USD").
            if (bundle.getDouble("price") > 0) {
                val price = bundle.getDouble("price")
                event.setRevenue(price, bundle.getString("currency"))
            }
            if (!TextUtils.isEmpty(bundle.getString("order_Id")))
                event.setOrderId(bundle.getString("order_Id"))
            val keys = bundle.keySet()
            for (key in keys) {
                // The reserved keys are excluded so they are not sent a second time as partner
                // parameters.
                if ("price" != key && "currency" != key && "order_Id" != key) {
                    event.addPartnerParameter(key, bundle.getString(key))
                }
            }
        }
        // The event is tracked even when params is null or empty, in which case it carries only
        // its name.
        Adjust.trackEvent(event)
        TrackLogger.logDebug("UniversalTracker", "AdjustTrackChannel receive event :" + eventData + " -- pid : " + Process.myPid())
        TrackLogger.logDebug("AdjustState", "receive event :" + eventData + " -- pid : " + Process.myPid())
    }

    /**
     * Only the "fetch_attribution" command has an effect: it broadcasts the cached attribution
     * again, or logs that none has arrived yet. Other command names are only logged.
     */
    override fun trackCommend(commendData: CommendData) {
        try {
            if (commendData.commendName == "fetch_attribution") {
                if (attributionBean != null) {
                    broadcastAttribution()
                } else
                    TrackLogger.logDebug("UniversalTracker", "receive commend fetch_attribution but attribution is null")
            }
            TrackLogger.logDebug("UniversalTracker", "AdjustTrackChannelImpl execute commend  :" + commendData + "---- pid : " + Process.myPid())
            TrackLogger.logDebug("AdjustState", "execute commend :" + commendData + "---- pid : " + Process.myPid())
        } catch (e: Exception) {
            Log.e("UniversalTracker", "AdjustTrackChannelImpl  " + e.message)
        }

    }

    /**
     * Setup entry point. A missing or wrongly typed "adjust_config" entry logs an error and
     * returns, which leaves the SDK not started.
     */
    fun init(universalConfig: UniversalConfig) {
        // The !! throws a NullPointerException if the config map itself is null, before any of the
        // checks below.
        val map = universalConfig.trackConfigMap!!
        val config = map["adjust_config"]
        if (config == null) {
            TrackLogger.logError("UniversalTracker", "AdjustTrackChannel init error : config is null")
            return
        }
        if (config !is AdjustTrackConfig) {
            TrackLogger.logError("UniversalTracker", "AdjustTrackChannel init error : config class is not match AdjustTrackConfig")
            return
        }
        adjustConfig = config
        // application!! throws if UniversalConfig has no application, and in that case the SDK is
        // never started.
        application = universalConfig.application!!
        sandbox = universalConfig.isDebug
        initAdjust()
    }

    fun getChannelName(): String {
        return "Adjust"
    }

    /**
     * Forwards activity resume and pause to Adjust so it can track session start and end; the
     * other lifecycle events are ignored.
     */
    private class AdjustLifecycleCallbacks : Application.ActivityLifecycleCallbacks {
        override fun onActivityCreated(activity: Activity, bundle: Bundle?) {}

        override fun onActivityStarted(activity: Activity) {}

        override fun onActivityResumed(activity: Activity) {
            Adjust.onResume()
        }

        override fun onActivityPaused(activity: Activity) {
            Adjust.onPause()
        }

        override fun onActivityStopped(activity: Activity) {}

        override fun onActivitySaveInstanceState(activity: Activity, bundle: Bundle) {}

        override fun onActivityDestroyed(activity: Activity) {}
    }
}
