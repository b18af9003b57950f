/*
 * Builds, once per process, the UniversalConfig that the universal tracker runs on. It holds the
 * Adjust, Facebook and Firebase channel configs under the keys the channels look up. The first
 * call to getUniversalTrackerConfig fills the Firebase config from device and app data and
 * registers two fallback callbacks. Every later call returns the cached object unchanged and
 * ignores its arguments. Both callbacks end in sendUserProperties, which wraps language, timezone
 * and country in an "add_user_property" command for the channel named "FireBase".
 */
package com.cydelor.onevent

import android.annotation.SuppressLint
import android.app.Application
import android.os.Bundle
import com.facebook.FacebookSdk
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.cydelor.common.utils.AppInfoUtils
import com.cydelor.common.utils.LogUtil
import com.cydelor.commonlocal.R
import com.cydelor.moblie.universal_track.UniversalConfig
import com.cydelor.moblie.universal_track.UniversalTracker
import com.cydelor.moblie.universal_track.bean.CommendData
import com.cydelor.moblie.universal_track.trackchannel.config.AdjustTrackConfig
import com.cydelor.moblie.universal_track.trackchannel.config.FaceBookTrackConfig
import com.cydelor.moblie.universal_track.trackchannel.config.FireBaseTrackConfig
import com.cydelor.moblie.universal_track.trackchannel.config.ITrackConfig
import com.cydelor.util.AppPrefs
import com.cydelor.util.DeferredDeepLinkTool
import com.cydelor.util.TimeZoneUtils
import java.util.HashMap
import java.util.Locale

object UniversalTrackerConfig {

    /**
     * Volatile, so a value written inside the synchronized builder is seen by readers on other
     * threads; it is set once and never cleared.
     */
    @Volatile
    private var cachedConfig: UniversalConfig? = null

    @SuppressLint("Range")
    @Synchronized
    fun getUniversalTrackerConfig(application: Application, multiProcess: Boolean): UniversalConfig {
        // A cached config is returned even if application or multiProcess differ from the first
        // call.
        if (cachedConfig != null) {
            return cachedConfig!!
        }
        val adjustConfig = AdjustTrackConfig()
        adjustConfig.adjustToken = "YOUR_ADJUST_APP_TOKEN"

        // 初始化 facebook
        val facebookConfig = FaceBookTrackConfig()
        facebookConfig.fbAppId = application.getString(R.string.facebook_app_id)

        // 初始化 firebase
        val firebaseConfig = FireBaseTrackConfig()
        firebaseConfig.country = AppPrefs.getCountry(application)
        firebaseConfig.language = Locale.getDefault().language // 语言
        firebaseConfig.channel =
            AppInfoUtils.getMetaData(application.applicationContext, "UMENG_CHANNEL", null) // 渠道商
        firebaseConfig.version =
            AppInfoUtils.getVersionName(application.applicationContext) // 版本号
        firebaseConfig.deviceId = AppInfoUtils.getDeviceId(application.applicationContext) // 设备 ID
        // Keys must match what each channel reads; FireBaseTrackChannel fails its init if
        // "firebase_config" is absent or is not a FireBaseTrackConfig.
        val trackConfigMap: MutableMap<String, ITrackConfig?> = HashMap()
        trackConfigMap["firebase_config"] = firebaseConfig // 使用 FirebaseTrack
        trackConfigMap["adjust_config"] = adjustConfig // 使用 Adjust
        trackConfigMap["facebook_config"] = facebookConfig // 使用 FaceBook
        cachedConfig = UniversalConfig().apply {
            this.trackConfigs = trackConfigMap
            this.packageName = application.packageName
            // processName is given the package name, which is the default name of the app's main
            // process.
            this.processName = application.packageName
            this.application = application
            this.isMultiProcess = multiProcess
            this.isDebugMode = false
            // Receives the exception from multi-process use and reports it to Crashlytics wrapped
            // in a RuntimeException. It then runs the same steps as the downgrade callback below.
            this.setOnMultiProcessError { exception ->
                FirebaseCrashlytics.getInstance().recordException(
                    RuntimeException(
                        "Use MultiProcess Occur Exception",
                        exception
                    )
                )
                // use normal
                LogUtil.error("UniversalTracker", "downGrade use normal mode")

                // The deferred app link is fetched only when the Facebook SDK is already
                // initialized; otherwise the step is skipped without retry.
                if (FacebookSdk.isInitialized()) {
                    DeferredDeepLinkTool.fetchDeferredAppLinkData(application.applicationContext)
                }
                sendUserProperties(application)
            }
            this.setOnDowngrade {
                if (FacebookSdk.isInitialized()) {
                    DeferredDeepLinkTool.fetchDeferredAppLinkData(application.applicationContext)
                }
                // 在主动降级的情况下的 UP 设置
                sendUserProperties(application)
            }
        }
        return cachedConfig!!
    }

    fun sendUserProperties(context: Application) {
        // Nothing is sent or logged while the tracker is disabled.
        if (UniversalTracker.getInstance().isEnabled()) {
            val data = CommendData()
            val bundle = Bundle()
            bundle.putString("language", Locale.getDefault().language)
            bundle.putString("timezone", TimeZoneUtils.getTimeZone())
            bundle.putString("country", AppPrefs.getCountry(context))
            data.command = "add_user_property"
            data.bundle = bundle
            // "FireBase" must equal FireBaseTrackChannel.getName() for the command to reach that
            // channel's executeCommand, which sets each of the three bundle entries as a user
            // property.
            UniversalTracker.getInstance().sendCommand(
                "FireBase",
                data
            )

            LogUtil.debug("FirebaseAnalytics", "language = " + Locale.getDefault().language)
            LogUtil.debug("FirebaseAnalytics", "timezone = " + TimeZoneUtils.getTimeZone())
            LogUtil.debug("FirebaseAnalytics", "country = " + AppPrefs.getCountry(context))
        }
    }
}
