/*
 * Connects the generic tracking channel to the Facebook SDK. init reads a FaceBookTrackConfig from
 * the shared map and then sets the app id, initializes and activates the SDK, and creates an
 * AppEventsLogger. trackEvent sends an event as a purchase when it has a positive price and a
 * currency, and as a named event otherwise. Commands are ignored.
 */
package com.cydelor.moblie.universal_track.trackchannel.impl

import android.app.Application
import android.text.TextUtils

import com.facebook.FacebookSdk
import com.facebook.appevents.AppEventsLogger
import com.cydelor.moblie.universal_track.TrackLogger
import com.cydelor.moblie.universal_track.UniversalConfig
import com.cydelor.moblie.universal_track.bean.CommendData
import com.cydelor.moblie.universal_track.bean.EventData
import com.cydelor.moblie.universal_track.trackchannel.TrackChannel
import com.cydelor.moblie.universal_track.trackchannel.config.FaceBookTrackConfig

import java.math.BigDecimal
import java.security.InvalidParameterException
import java.util.Currency

class FaceBookTrackChannelImpl : TrackChannel {

    /**
     * Assigned only at the end of initFacebook; calling trackEvent before a successful init throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var logger: AppEventsLogger
    private lateinit var application: Application
    private lateinit var config: FaceBookTrackConfig

    private fun initFacebook() {
        if (TextUtils.isEmpty(config.fbAppId)) {
            throw InvalidParameterException("Init FaceBookTrackChannel with error : fbAppId is null")
        }
        // The app id is set before sdkInitialize so that initialization uses the configured id; an
        // empty id throws in the check above.
        FacebookSdk.setApplicationId(config.fbAppId!!)
        if (!FacebookSdk.isInitialized()) {
            FacebookSdk.sdkInitialize(application.applicationContext)
        }
        AppEventsLogger.activateApp(application)
        FacebookSdk.fullyInitialize()
        logger = AppEventsLogger.newLogger(application)
    }

    override fun trackEvent(eventData: EventData) {
        val bundle = eventData.params
        // Requires both a positive price and a non-empty currency. For example, price 9.99 with
        // currency "EUR" is logged as a purchase, while price 9.99 with no currency is logged as
        // an ordinary event.
        val isPurchaseEvent = bundle != null && bundle.getDouble("price") > 0 && !TextUtils.isEmpty(bundle.getString("currency"))

        if (isPurchaseEvent) {
            // Converting through toString gives BigDecimal("9.99") instead of the exact binary
            // expansion of the double.
            val purchaseAmount = BigDecimal(bundle!!.getDouble("price").toString())
            // Currency.getInstance throws IllegalArgumentException if the code is not a valid ISO
            // 4217 currency code.
            val currency = Currency.getInstance(bundle.getString("currency"))
            // price and currency are removed from the event's own Bundle, so the caller's params
            // no longer contain them, and the remaining keys are sent as purchase parameters.
            bundle.remove("price")
            bundle.remove("currency")
            logger.logPurchase(purchaseAmount, currency, bundle)
            TrackLogger.logDebug("UniversalTracker", "FaceBookTrackChannel logPurchase--> purchaseAmount:$purchaseAmount,currency:$currency ---- pid : ${android.os.Process.myPid()}")
            TrackLogger.logDebug("FaceBookState", "logPurchase--> purchaseAmount:$purchaseAmount,currency:$currency ---- pid : ${android.os.Process.myPid()}")
        } else {
            logger.logEvent(eventData.eventName, eventData.params)
            TrackLogger.logDebug("UniversalTracker", "FaceBookTrackChannel receive event :$eventData---- pid : ${android.os.Process.myPid()}")
            TrackLogger.logDebug("FaceBookState", "receive event :$eventData---- pid : ${android.os.Process.myPid()}")
        }
    }

    override fun trackCommend(commendData: CommendData) {
        // Facebook doesn't supports commend track
    }

    /**
     * A missing or wrongly typed "facebook_config" entry logs an error and returns without
     * initializing the SDK; a null config map or application throws because of the !! operators.
     */
    fun init(universalConfig: UniversalConfig) {
        val map = universalConfig.trackConfigMap!!
        val config = map["facebook_config"]

        if (config == null) {
            TrackLogger.logError("UniversalTracker", "FaceBookTrackChannel init error : config is null")
            return
        }
        if (config !is FaceBookTrackConfig) {
            TrackLogger.logError("UniversalTracker", "FaceBookTrackChannel init error : config class is not match FaceBookTrackConfig")
            return
        }

        this.config = config
        application = universalConfig.application!!
        universalConfig.isDebug
        initFacebook()
    }

    fun getChannelName(): String {
        return "FaceBook"
    }
}
