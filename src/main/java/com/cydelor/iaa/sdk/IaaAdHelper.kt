package com.cydelor.iaa.sdk

import android.app.Activity
import com.cydelor.iaa.sdk.common.IaaInitializer
import com.cydelor.iaa.sdk.preference.MemoryPreference

/**
 * What the app's screens tell the iaa analytics: edit resources used, sticker resources picked,
 * and the activity lifecycle (the first activity starts iaa and counts the launch for retention;
 * the iaa values are restored when an activity resumes and saved when it pauses).
 */
object IaaAdHelper {

    @Volatile
    private var started = false

    /** An edit resource (particle, filter ...) was applied. */
    @JvmStatic
    fun onEditUsed() {
        if (!started) return
        Properties.editResConfig().increment()
        IaaAdsAnalytic.reportEditResImpression()
    }

    /** The filter editor opened with a filter applied. */
    @JvmStatic
    fun track() {
        onEditUsed()
    }

    /** A sticker resource was picked in the preview. */
    @JvmStatic
    fun trackResourceClick() {
        if (!started) return
        Properties.previewConfig().increment()
        IaaAdsAnalytic.reportPreviewResImpression()
    }

    @JvmStatic
    fun onActivityCreated(activity: Activity) {
        if (started) return
        synchronized(this) {
            if (started) return
            IaaInitializer.init(activity.applicationContext, false)
            IaaInitializer.initDefaults()
            started = true
        }
        IaaAdsAnalytic.reportRetention()
    }

    @JvmStatic
    fun onActivityResumed(activity: Activity) {
        if (!started) return
        (sp as? MemoryPreference)?.restoreAllAsync(IaaInitializer.getExecutor())
    }

    @JvmStatic
    fun onActivityPaused(activity: Activity) {
        if (!started) return
        (sp as? MemoryPreference)?.saveAllAsync(IaaInitializer.getExecutor())
    }

    internal fun isStarted() = started
}
