/*
 * Forwards tracking events and commands to Firebase Analytics as one channel of the universal
 * tracker. initChannel must run first: it finds the FireBaseTrackConfig stored under
 * "firebase_config" and keeps it with the Application. setUserProperties then gets the
 * FirebaseAnalytics instance and pushes the configured user properties. logEvent and
 * executeCommand both use that instance. If either runs before a successful init, the lateinit
 * access throws inside its own try and is only logged, so nothing reaches Firebase.
 */
package com.cydelor.moblie.universal_track.trackchannel.impl

import android.app.Application
import android.os.Bundle
import android.os.Process
import android.text.TextUtils
import android.util.Log
import com.google.firebase.analytics.FirebaseAnalytics
import com.cydelor.moblie.universal_track.TrackLogger
import com.cydelor.moblie.universal_track.UniversalConfig
import com.cydelor.moblie.universal_track.bean.CommendData
import com.cydelor.moblie.universal_track.bean.EventData
import com.cydelor.moblie.universal_track.trackchannel.TrackChannel
import com.cydelor.moblie.universal_track.trackchannel.config.FireBaseTrackConfig
import com.cydelor.moblie.universal_track.trackchannel.config.ITrackConfig

class FireBaseTrackChannel : TrackChannel {
    private lateinit var config: FireBaseTrackConfig

    /**
     * Assigned only in setUserProperties, so it stays uninitialized whenever initChannel returns
     * early on a missing or mistyped config.
     */
    private lateinit var mFireBaseAnalytics: FirebaseAnalytics
    private lateinit var application: Application

    private fun setUserProperties() {
        mFireBaseAnalytics = FirebaseAnalytics.getInstance(application.applicationContext)
        if (!TextUtils.isEmpty(config.country)) {
            mFireBaseAnalytics.setUserProperty("country", config.country)
        }
        if (!TextUtils.isEmpty(config.language)) {
            mFireBaseAnalytics.setUserProperty("language", config.language)
        }
        if (!TextUtils.isEmpty(config.version)) {
            mFireBaseAnalytics.setUserProperty("version", config.version)
        }
        if (!TextUtils.isEmpty(config.channel)) {
            mFireBaseAnalytics.setUserProperty("channel", config.channel)
        }
        if (!TextUtils.isEmpty(config.deviceId)) {
            mFireBaseAnalytics.setUserProperty("deviceId", config.deviceId)
        }
        // Extras are read with Bundle.getString, so a key whose value is not a String comes back
        // as null and is handed to Firebase as null.
        if (config.extras != null && !config.extras!!.isEmpty) {
            for (key in config.extras!!.keySet()) {
                mFireBaseAnalytics.setUserProperty(key, config.extras!!.getString(key))
            }
        }
    }

    /**
     * Senders address this channel by this name; UniversalTrackerConfig.sendUserProperties targets
     * "FireBase" to reach executeCommand here.
     */
    fun getName(): String {
        return "FireBase"
    }

    fun initChannel(universalConfig: UniversalConfig) {
        // The !! throws if the trackConfigs map itself is null; only a missing entry is handled by
        // the null check below.
        val trackConfig: ITrackConfig? =
            universalConfig.trackConfigs!!["firebase_config"]
        if (trackConfig == null) {
            TrackLogger.logError(
                "UniversalTracker",
                "FirebaseTrackChannel init error : config is null"
            )
            return
        }
        if (trackConfig !is FireBaseTrackConfig) {
            TrackLogger.logError(
                "UniversalTracker",
                "FirebaseTrackChannel init error : config class is not match FireBaseTrackConfig"
            )
            return
        }
        config = trackConfig
        application = universalConfig.application!!
        // finishInit runs before the user properties are set, so it has already happened even if
        // setUserProperties throws.
        universalConfig.finishInit()
        setUserProperties()
    }

    override fun logEvent(eventData: EventData) {
        try {
            // A null bundle becomes an empty Bundle, so the event is still logged with no
            // parameters; a null eventName throws at !! and ends in the catch below.
            mFireBaseAnalytics.logEvent(
                eventData.eventName!!,
                if (eventData.bundle != null) eventData.bundle else Bundle()
            )
            TrackLogger.log(
                "UniversalTracker",
                "FirebaseTrackChannel receive event :" + eventData + "---- pid : " + Process.myPid()
            )
            TrackLogger.log(
                "FireBaseState",
                "receive event :" + eventData + "---- pid : " + Process.myPid()
            )
        } catch (e: Exception) {
            Log.e("UniversalTracker", "FirebaseTrackChannel  " + e.message)
        }
    }

    override fun executeCommand(commendData: CommendData) {
        try {
            // Only "add_user_property" changes anything: each bundle entry becomes a user
            // property, e.g. {language=en} sets language to "en". Any other command is just
            // logged.
            if (commendData.command == "add_user_property") {
                if (commendData.bundle != null && commendData.bundle!!
                        .size() > 0
                ) {
                    for (key in commendData.bundle!!.keySet()) {
                        mFireBaseAnalytics.setUserProperty(key, commendData.bundle!!.getString(key))
                    }
                }
            }
            TrackLogger.log(
                "UniversalTracker",
                "FirebaseTrackChannel execute commend  :" + commendData + "---- pid : " + Process.myPid()
            )
            TrackLogger.log(
                "FireBaseState",
                "execute commend :" + commendData + "---- pid : " + Process.myPid()
            )
        } catch (e: Exception) {
            Log.e("UniversalTracker", "FirebaseTrackChannel  " + e.message)
        }
    }
}
