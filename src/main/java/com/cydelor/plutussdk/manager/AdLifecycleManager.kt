/*
 * Tracks the app's activities and foreground state, and registers itself for activity lifecycle
 * and component callbacks as soon as it is constructed. Activities that are created, started or
 * resumed go into an ordered list unless they are the SDK's own ad screens. Destroyed ones are
 * removed, so getTopActivity can return the newest live entry. Every pause and resume is forwarded
 * to IronSource, ad screens included. A started-activity counter and a remembered
 * configuration-change flag decide when the listener hears onForeground or onBackground, so
 * recreating an activity is not reported as leaving and returning.
 */
package com.cydelor.plutussdk.manager

import android.app.Activity
import android.app.Application
import android.content.ComponentCallbacks2
import android.content.res.Configuration
import android.os.Bundle
import com.ironsource.mediationsdk.IronSource
import com.cydelor.common.utils.LogUtil
import com.cydelor.plutussdk.activity.AdAppLogoActivity
import com.cydelor.plutussdk.activity.AdContainerActivity
import com.cydelor.plutussdk.activity.AdNativeSplashActivity
import com.cydelor.plutussdk.util.AdSdkHelper

class AdLifecycleManager(ctx: Application) : Application.ActivityLifecycleCallbacks,
    ComponentCallbacks2 {

    /**
     * Non-ad activities in the order they were first added; addActivity skips entries already
     * present rather than moving them, so the last element is the newest insertion, not
     * necessarily the latest resumed.
     */
    private val activityStack = ArrayList<Activity>()
    /**
     * Number of started-but-not-stopped activities of every kind, ad screens included, because
     * counting happens before the exclusion check.
     */
    private var activeCount = 0
    /**
     * Records whether the most recent start or stop happened during a configuration change, so the
     * next start can tell a recreate from a real return.
     */
    private var wasChangingConfigs = false
    private var listener: AdLifecycleListener? = null
    /**
     * Stays true until the first real background transition, letting onForeground distinguish the
     * first foreground from later ones.
     */
    private var isFirstStart = true

    init {
        ctx.registerActivityLifecycleCallbacks(this)
        ctx.registerComponentCallbacks(this)
    }

    private fun addActivity(activity: Activity) {
        // Created, started and resumed all call this for the same activity, so the check keeps one
        // entry per activity.
        if (!activityStack.contains(activity)) {
            activityStack.add(activity)
        }
    }

    private fun channelPause(activity: Activity) {
        LogUtil.debug(LOG_TAG, "channelPause: $activity")
        IronSource.onPause(activity)
    }

    private fun channelResumed(activity: Activity) {
        LogUtil.debug(LOG_TAG, "channelResumed: $activity")
        IronSource.onResume(activity)
    }

    private fun isExcludedActivity(activity: Activity): Boolean {
        // Exact class comparison: a subclass of these three activities is excluded only if
        // AdSdkHelper.isAdSdkActivity matches it.
        return activity.javaClass == AdContainerActivity::class.java
                || activity.javaClass == AdNativeSplashActivity::class.java
                || activity.javaClass == AdAppLogoActivity::class.java
                || AdSdkHelper.isAdSdkActivity(activity)
    }

    private fun removeActivity(activity: Activity) {
        activityStack.remove(activity)
    }

    fun getTopActivity(): Activity? {
        val size = activityStack.size
        if (size > 0) {
            // Walks from newest to oldest and skips entries that are destroyed or finishing but
            // not yet removed. For example, with [A, B] where B is finishing, A is returned.
            for (i in size - 1 downTo 0) {
                val a = activityStack[i]
                if (!a.isDestroyed && !a.isFinishing) {
                    return a
                } else {
                    LogUtil.debug(
                        LOG_TAG,
                        "getActivity $a, isDestroyed:${a.isDestroyed}, isFinishing: ${a.isFinishing}"
                    )
                }
            }
        } else {
            LogUtil.debug(LOG_TAG, "getActivity failure, no activity")
        }
        return null
    }

    fun setListener(listener: AdLifecycleListener?) {
        this.listener = listener
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        // The listener is notified before the exclusion check, so it also sees ad activities being
        // created.
        listener?.onActivityCreated(activity)
        if (isExcludedActivity(activity)) {
            return
        }
        addActivity(activity)
    }

    override fun onActivityDestroyed(activity: Activity) {
        LogUtil.debug(LOG_TAG, "onActivityDestroyed: $activity")
        // Removal is unconditional; for excluded activities, which were never added, it changes
        // nothing.
        removeActivity(activity)
        LogUtil.debug(LOG_TAG, "onActivityDestroyed; count: ${activityStack.size}")
    }

    override fun onActivityPaused(activity: Activity) {
        // Pause, like resume, is forwarded for every activity without the exclusion check.
        channelPause(activity)
    }

    override fun onActivityResumed(activity: Activity) {
        LogUtil.debug(LOG_TAG, "onActivityResumed: $activity")

        channelResumed(activity)
        if (isExcludedActivity(activity)) {
            return
        }
        addActivity(activity)
    }

    override fun onActivityStarted(activity: Activity) {
        activeCount++

        LogUtil.info(LOG_TAG, "onActivityStarted, $activity, active count :$activeCount")

        // Rotating the only activity: its stop drops the count to 0 with isChangingConfigurations
        // true, so there is no onBackground and wasChangingConfigs becomes true. The recreated
        // activity's start then raises the count to 1, but the flag suppresses onForeground.
        if (activeCount == 1 && !wasChangingConfigs) {
            listener?.onForeground(isFirstStart)
        }
        // Set after the check, so it describes this start for whichever start or stop comes next.
        wasChangingConfigs = activity.isChangingConfigurations

        if (isExcludedActivity(activity)) {
            return
        }
        addActivity(activity)
    }

    override fun onActivityStopped(activity: Activity) {
        // Clamped so a stop without a matching counted start cannot drive the count negative.
        activeCount = maxOf(0, activeCount - 1)
        LogUtil.info(LOG_TAG, "onActivityStopped, $activity, active count :$activeCount")

        if (activeCount == 0 && !activity.isChangingConfigurations) {
            // Cleared before notifying, so every later onForeground receives false.
            isFirstStart = false
            listener?.onBackground()
        }

        wasChangingConfigs = activity.isChangingConfigurations
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
        // no-op
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        //no-op
    }

    override fun onLowMemory() {
        LogUtil.debug(LOG_TAG, "onLowMemory")
    }

    override fun onTrimMemory(level: Int) {
        LogUtil.debug(LOG_TAG, "onTrimMemory, level: $level")
    }

    companion object {
        private const val LOG_TAG = "[Plutus]AdLifecycleManager"
    }
}
