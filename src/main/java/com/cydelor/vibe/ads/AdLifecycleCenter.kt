/*
 * Follows every activity of the app through lifecycle callbacks and decides when to initialise
 * ads, when to show opening and return-to-app ads, and how each screen is timed. `register` must
 * run first with the Application. After that, `ActivityTracker` updates the state this object
 * holds: the list of live activities, the started counter, a weak reference to the current
 * activity, and the flags `adsStarted`, `allowBackAd` and `adDismissed`. Scene "2" is shown by
 * launching `OpenAdActivity` when a `HomeActivity` or `SubscribeActivity` is created. Scene "3" is
 * shown through `showAd` when the started count rises from 0 to 1. Each resumed activity also gets
 * a Firebase Performance trace, which is stopped on pause with slow, frozen and total frame
 * counts.
 */
package com.cydelor.vibe.ads

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Bundle

import androidx.core.app.FrameMetricsAggregator
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.LifecycleObserver

import com.google.android.gms.ads.AdActivity
import com.google.firebase.FirebaseApp
import com.google.firebase.perf.FirebasePerformance
import com.google.firebase.perf.metrics.Trace
import com.cydelor.AppConfig
import com.cydelor.GlobalFlag
import com.cydelor.base.ads.utils.AdCallback
import com.cydelor.base.ads.utils.AdManager
import com.cydelor.common.utils.DensityUtil
import com.cydelor.common.utils.LogUtil
import com.cydelor.iaa.sdk.IaaAdHelper
import com.cydelor.justshot.SplashActivity
import com.cydelor.justshot.base.BaseActivity
import com.cydelor.justshot.home.HomeActivity
import com.cydelor.justshot.subscribe.SubscribeActivity
import com.cydelor.justshot.subscribe.SubscribeClient
import com.cydelor.onevent.OneEventTracker
import com.cydelor.plutussdk.activity.AdAppLogoActivity
import com.cydelor.plutussdk.activity.AdNativeSplashActivity
import com.cydelor.plutussdk.channel.AdShowParam
import com.cydelor.util.AppPrefs

import java.lang.ref.WeakReference

object AdLifecycleCenter : LifecycleObserver {
    /**
     * Delay in milliseconds before `showAd` tries to load a scene that could not be shown.
     */
    private const val RETRY_DELAY = 1200L

    private val tag: String = AdLifecycleCenter::class.java.simpleName
    /**
     * Weak, so this object does not keep a destroyed activity alive; it is set on every start and
     * cleared on destroy only when it still points at that activity.
     */
    var currentActivityRef: WeakReference<Activity>? = null
    /**
     * Raised on start and lowered on stop; 0 means no activity of the app is visible.
     */
    var startedActivityCount = 0
    /**
     * Becomes true only in `initAds`, so ads are initialised at most once per process through this
     * path.
     */
    var adsStarted = false
        private set
    /**
     * Nothing in this object sets it back to true, so only the first created `SubscribeActivity`
     * gets the scene "2" check.
     */
    var allowBackAd = true

    /**
     * Set to true in `onAdShown`; once true, `onActivityCreated` skips all scene "2" checks for
     * the rest of the process.
     */
    var adDismissed = false

    /**
     * Holds strong references to every created and not yet destroyed activity, in creation order.
     */
    val activities: MutableList<Activity> = arrayListOf()

    /**
     * `activityTag` of the most recently started `BaseActivity`; `onActivityStopped` leaves ads
     * enabled only on the activity with this tag.
     */
    var adListenerSignKey = ""
    /**
     * Keyed by the activity's simple class name, so two live instances of one class share a single
     * slot.
     */
    val traces: HashMap<String, Trace> = HashMap()
    val frameAggregator = FrameMetricsAggregator()
    /**
     * Used only by `showAd`, that is, for scene "3".
     */
    private var adListener: AdCallback = object : AdCallback {
        override fun onAdShowFailed() {
        }

        override fun onAdShown() {
            adDismissed = true
        }

        // When that ad closes, every `OpenAdActivity` still in the list that is not already
        // finishing is finished.
        override fun onAdClosed() {
            activities.forEach {
                if (it is OpenAdActivity && !it.isFinishing) {
                    it.finish()
                }
            }
        }

        override fun onAdClicked() {
        }
    }

    /**
     * Init the Ads module
     */
    private fun initAds(context: Activity) {
        // Reached only from the first `onActivityCreated` that finds no started activity and
        // `adsStarted` still false.
        AdManager.instance.initPlutus(context)
        AdManager.instance.init()
        adsStarted = true
    }

    /**
     * Show foreground/background ad, or request it later when it can't be shown yet
     */
    fun showAd(scene: String) {
        // If scene "3" cannot be shown yet, nothing is shown now. After 1200 ms the scene is
        // requested unless it has loaded in the meantime, so it can be ready at the next return to
        // the app.
        if (AdManager.instance.canShowScene(scene)) {
            val adShowParam = AdShowParam()
            adShowParam.setShowLogo(true)
            AdManager.instance.showSceneWithParam(scene, adShowParam, adListener)
        } else {
            DensityUtil.postDelayed({
                val adManager = AdManager.instance
                if (!adManager.isSceneLoaded(scene)) {
                    adManager.requestScene(scene, null)
                }
            }, RETRY_DELAY)
        }
    }

    /**
     * Returns the simple class names of the live activities in creation order, or an empty list
     * when there are none.
     */
    fun getActivityNames(): List<String> {
        val names = mutableListOf<String>()
        if (activities.isNotEmpty()) {
            activities.forEach {
                names.add(it.javaClass.simpleName)
            }
        }
        return names
    }

    fun register(context: Application) {
        // Each call registers a new tracker, so more than one call would count every lifecycle
        // event more than once.
        context.registerActivityLifecycleCallbacks(ActivityTracker())
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)
    }

    fun setBackgroundFlag(backGround: Boolean) {
    }


    class ActivityTracker : Application.ActivityLifecycleCallbacks {
        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
            activities.add(activity)
            IaaAdHelper.onActivityCreated(activity)
            // Ads are initialised from the first activity created while nothing is started, before
            // any scene check below uses `AdManager`.
            if (startedActivityCount == 0 && !adsStarted) {
                initAds(activity)
            }

            // skip once an ad has been shown
            if (!adDismissed && !AppConfig.getInstance().isVip()) {

                // `GlobalFlag.flag` picks the trigger: when false, any `HomeActivity` creation
                // checks scene "2"; when true, only the first `SubscribeActivity` does.
                if (activity is HomeActivity && !GlobalFlag.flag) {
                    OneEventTracker.onEvent(activity.applicationContext, "ad_session_start_adtiming")

                    val adManager = AdManager.instance
                    if (adManager.canShowScene("2")) {
                        activity.startActivity(Intent(activity, OpenAdActivity::class.java))
                    } else if (!adManager.isSceneLoaded("2")) {
                        // A scene that can't be shown and isn't loaded is only requested here; the
                        // ad will not appear until a later check.
                        adManager.requestScene("2", null)
                    }
                } else if (activity is SubscribeActivity && allowBackAd) {
                    // Cleared before the flag test, so a first `SubscribeActivity` created while
                    // the flag is false still uses up its one chance.
                    allowBackAd = false

                    if (GlobalFlag.flag) {
                        OneEventTracker.onEvent(activity.applicationContext, "ad_session_start_adtiming")

                        val adManager = AdManager.instance
                        if (adManager.canShowScene("2")) {
                            activity.startActivity(Intent(activity, OpenAdActivity::class.java))
                        } else if (!adManager.isSceneLoaded("2")) {
                            adManager.requestScene("2", null)
                        }
                    }
                }
            }

        }

        override fun onActivityStarted(activity: Activity) {
            // The counter rises before the back-to-app test below, so a value of 1 means this
            // activity brought the app from no visible activity to one.
            startedActivityCount++
            currentActivityRef = WeakReference(activity)

            if (activity is BaseActivity) {
                activity.enableAds()
                // When activity A opens B, B starts before A stops, so the key already names B.
                // A's stop then disables ads on A, while B keeps ads on when the app goes to the
                // background.
                adListenerSignKey = activity.activityTag
            }

            //show ad when back to the application
            if (startedActivityCount == 1
                && currentActivityRef != null
                && currentActivityRef?.get() != null
            ) {
                // Leaves the whole callback if the referenced activity was collected between the
                // checks.
                val currentActivity = currentActivityRef?.get() ?: return
                // Splash screens, ad screens and VIP users never trigger the return-to-app ad.
                if (currentActivity !is SplashActivity && currentActivity !is OpenAdActivity
                    && currentActivity !is AdAppLogoActivity
                    && currentActivity !is AdNativeSplashActivity && currentActivity !is AdActivity
                    && !AppConfig.getInstance().isVip()
                ) {
                    OneEventTracker.onEvent(activity.applicationContext, "ad_backapp_adtiming")
                    setBackgroundFlag(false)
                    showAd("3")
                }
            }
        }

        override fun onActivityResumed(activity: Activity) {
            IaaAdHelper.onActivityResumed(activity)
            // Runs on every resume, before the trace work below.
            SubscribeClient.getInstance().syncAdjustAdId()


            // firebase performance
            try {
                activity.javaClass
                if (FirebasePerformance.getInstance() != null) {
                    val simpleName = activity.javaClass.simpleName
                    val trace = FirebasePerformance.getInstance().newTrace(simpleName)
                    trace.start()
                    // A trace already stored under the same class name is replaced by this one.
                    traces[simpleName] = trace
                    //start trace and collect frame metrics
                    frameAggregator.add(activity)
                }
            } catch (e: IllegalStateException) {
                e.printStackTrace()
                // When Firebase is not yet initialised, `getInstance` throws; Firebase is then
                // initialised so later resumes can trace, and this resume goes untraced.
                FirebaseApp.initializeApp(activity.applicationContext)
            }
        }

        override fun onActivityPaused(activity: Activity) {
            IaaAdHelper.onActivityPaused(activity)

            // firebase performance
            try {
                // Detach the frame metrics listener added in onActivityResumed; it is added again
                // on the next resume.
                try {
                    frameAggregator.remove(activity)
                } catch (e: IllegalArgumentException) {
                    // no listener was added for this activity
                }
                if (traces.containsKey(activity.javaClass.simpleName)) {
                    // Returning here exits the whole pause callback, not just this block.
                    val trace = traces[activity.javaClass.simpleName] ?: return
                    // `reset` returns one array per tracked metric and clears the counts for all
                    // added activities; null entries stand for metrics that are not tracked.
                    val trackers = frameAggregator.reset()
                    trackers?.let {
                        for (frameMetrics in trackers) {
                            if (frameMetrics == null) {
                                continue
                            }
                            // keys are frame durations in ms, values are frame counts
                            var i = 0
                            val size = frameMetrics.size()
                            while (i < size) {
                                val duration = frameMetrics.keyAt(i)
                                val count = frameMetrics.valueAt(i).toLong()
                                // Worked example: key 20 with count 5 adds 5 to `slow_frames` and
                                // 5 to `total_frames`. Key 800 adds to `frozen_frames` instead,
                                // and key 16 adds only to `total_frames`.
                                if (duration > 700) {
                                    trace.incrementMetric("frozen_frames", count)
                                } else if (duration > 16) {
                                    trace.incrementMetric("slow_frames", count)
                                }
                                trace.incrementMetric("total_frames", count)
                                i++
                            }
                        }
                    }

                    trace.stop()
                    // Removing the entry lets the next resume of this class start a fresh trace.
                    traces.remove(activity.javaClass.simpleName)
                }
            } catch (e: IllegalStateException) {
                e.printStackTrace()
                FirebaseApp.initializeApp(activity.applicationContext)
            }
        }

        override fun onActivityDestroyed(activity: Activity) {
            val currentActivity = currentActivityRef?.get()
            if (currentActivity != null && currentActivity == activity) {
                currentActivityRef = null
            }
            activities.remove(activity)
            // When the last tracked activity is destroyed, the app is recorded as no longer
            // running and exited.
            if (activities.size == 0) {
                AppPrefs.appRunning = false
                AppPrefs.appExited = true
                LogUtil.info(tag, "No activity! All activities destroyed.")
            }
        }

        override fun onActivityStopped(activity: Activity) {
            startedActivityCount--
            if (startedActivityCount == 0) {
                // The counter reaching 0 means the app has left the foreground.
                setBackgroundFlag(true)
            }
            // Ads are disabled on a `BaseActivity` when it stops, unless it was the last one
            // started.
            if (activity is BaseActivity && adListenerSignKey != activity.activityTag) {
                activity.disableAds()
            }
        }

        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
        }

    }
}
