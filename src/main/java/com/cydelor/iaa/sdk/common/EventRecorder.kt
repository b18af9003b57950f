package com.cydelor.iaa.sdk.common

import android.content.Context
import android.os.Bundle
import com.cydelor.common.utils.LogUtil
import com.cydelor.iaa.sdk.AnalyticsHelper
import com.google.firebase.analytics.FirebaseAnalytics

/**
 * Sends an iaa event to analytics and notes that it happened, so a one-time event is sent once.
 */
object EventRecorder {

    private const val TAG = "iaa_EventRecorder"

    fun recordEvent(context: Context?, id: String) {
        send(context, id, null)
    }

    fun recordEventWithParam(context: Context?, id: String, key: String, value: String) {
        send(context, id, Bundle().apply { putString(key, value) })
    }

    /** An automatic event whose conditions were met. */
    fun record(context: Context?, id: String) {
        send(context, id, null)
    }

    private fun send(context: Context?, id: String, params: Bundle?) {
        AnalyticsHelper.markEventOccurred(id)
        if (context == null) {
            LogUtil.w(TAG, "no context, event $id not sent")
            return
        }
        LogUtil.d(TAG, "event $id")
        FirebaseAnalytics.getInstance(context).logEvent(id, params)
    }
}
