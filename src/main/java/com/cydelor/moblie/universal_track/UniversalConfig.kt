package com.cydelor.moblie.universal_track

import android.app.Application
import com.cydelor.moblie.universal_track.trackchannel.config.ITrackConfig

/**
 * What UniversalTracker starts its channels with: each channel's config under its key
 * ("firebase_config", "adjust_config", "facebook_config"), the application, and the process mode.
 */
class UniversalConfig {
    var trackConfigs: MutableMap<String, ITrackConfig?>? = null

    /** The same map as trackConfigs. */
    var trackConfigMap: MutableMap<String, ITrackConfig?>?
        get() = trackConfigs
        set(value) {
            trackConfigs = value
        }

    var packageName: String? = null
    var processName: String? = null
    var application: Application? = null
    var isMultiProcess: Boolean = false
    var isDebugMode: Boolean = false

    /** The same flag as isDebugMode. */
    var isDebug: Boolean
        get() = isDebugMode
        set(value) {
            isDebugMode = value
        }

    /** Set once a channel has finished starting with this config. */
    var isInitFinished: Boolean = false
        private set

    internal var onMultiProcessError: ((Exception) -> Unit)? = null
    internal var onDowngrade: (() -> Unit)? = null

    fun setOnMultiProcessError(callback: (Exception) -> Unit) {
        onMultiProcessError = callback
    }

    fun setOnDowngrade(callback: () -> Unit) {
        onDowngrade = callback
    }

    fun finishInit() {
        isInitFinished = true
    }
}
