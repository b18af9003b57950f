/*
 * Forwards tracker messages to Android Log at info, debug and error levels; @JvmStatic lets Java
 * callers skip INSTANCE.
 */
package com.cydelor.moblie.universal_track

import android.util.Log

/** Logging for the tracker and its channels. */
object TrackLogger {
    @JvmStatic
    fun log(tag: String, message: String) {
        Log.i(tag, message)
    }

    @JvmStatic
    fun logDebug(tag: String, message: String) {
        Log.d(tag, message)
    }

    @JvmStatic
    fun logError(tag: String, message: String) {
        Log.e(tag, message)
    }
}
