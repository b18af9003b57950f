/*
 * Routes analytics events to Firebase Analytics or to the universal tracker, and sends exceptions
 * to Crashlytics. Every event is logged first. The SdkConfig flags then decide whether it is
 * actually sent, so the suppressed cases still leave a log line.
 */
package com.cydelor.plutussdk.manager

import android.content.Context
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.cydelor.common.utils.LogUtil
import com.cydelor.moblie.universal_track.UniversalTracker
import com.cydelor.moblie.universal_track.bean.EventDataFactory
import com.cydelor.plutussdk.SdkConfig
import com.cydelor.plutussdk.event.AnalyticsEvent

internal class AdEventManager(
    private val context: Context,
    private val setting: SdkConfig
) {

    fun reportFacebookEvent(event: AnalyticsEvent) {
        logFacebookEvent(event)
    }

    /**
     * Events carrying a Bundle go to Firebase, and all others go to the universal tracker, so an
     * event never reaches both.
     */
    fun reportEvent(event: AnalyticsEvent) {
        if (event.bundle != null) {
            logFirebaseEvent(event)
        } else {
            logUniversalEvent(event)
        }
    }

    @Suppress("SameParameterValue")
    fun recordException(info: String) {
        FirebaseCrashlytics.getInstance().recordException(Exception(info))
    }

    private fun logFacebookEvent(event: AnalyticsEvent) {
        LogUtil.log(TAG, "[AdEvent] onFaceBookEvent id: ${event.id}, params:${event.extras?.toString() ?: "null"}")
        // Facebook events are sent only when splashEnabled is false. When it is true they are
        // logged but dropped.
        if (!setting.splashEnabled) {
            val eventData = EventDataFactory.createEvent(event.id, params = event.extras)
            UniversalTracker.getInstance().trackFacebookEvent(eventData)
        }
    }

    private fun logFirebaseEvent(event: AnalyticsEvent) {
        LogUtil.log(TAG, "[AdEvent] onFirebaseEvent id: ${event.id}, isRevenue: ${event.flagged}, params:${event.bundle?.toString() ?: "null"}")
        if (event.bundle == null) {
            return
        }
        // Events with flagged set, which the log labels isRevenue, reach Firebase only when
        // autoLoad is true.
        if (event.flagged && !setting.autoLoad) {
            return
        }
        FirebaseAnalytics.getInstance(context).logEvent(event.id, event.bundle)
    }

    private fun logUniversalEvent(event: AnalyticsEvent) {
        LogUtil.log(TAG, "[AdEvent] onUniversalEvent id: ${event.id}, params:${event.extras?.toString() ?: "null"}")
        if (!setting.splashEnabled) {
            // Sent as a value event with a fixed value of 0.0 and the event extras as parameters,
            // and only while splashEnabled is false.
            val eventData = EventDataFactory.createValueEvent(event.id, 0.0, null, null, null, event.extras)
            UniversalTracker.getInstance().trackEvent(eventData)
        }
    }

    companion object {
        private const val TAG = "[Plutus]AdEventManager"
    }

}
