/*
 * Tracks a Google Ads deep-link source and reports it at most once through the callback given to
 * init. init stores the callback and loads any cached bean, but responds itself only when tracking
 * is unavailable. Otherwise the response comes from checkActivityLink, which reads the activity's
 * intent data, accepts only a link whose channel_id is google, persists it as JSON and responds.
 * The responded flag stops later activities from firing the callback again. init must run first,
 * because respond uses the lateinit callback.
 */
package app.usersource

import app.log.DebugGate
import app.log.Loggers
import android.app.Activity
import android.net.Uri
import com.google.gson.Gson
import com.lanrovo.trafficsource.ChannelAttributionBean
import com.lanrovo.trafficsource.TrafficSourceSdk
import com.cydelor.storagesdk.StorageSdk
import app.storage.AppContextHolder

class GoogleAdsSourceTracker : BaseSourceTracker() {

    private var googleBean: ChannelAttributionBean? = null
    private var responded = false
    val isResponse: Boolean get() = responded
    val channel: ChannelAttributionBean? get() = googleBean
    private lateinit var block: (ChannelAttributionBean?) -> Unit

    override fun getSourceName(): String = "GoogleAdsSource"

    fun init(block: (googleBean: ChannelAttributionBean?) -> Unit) {
        val logger = if (DebugGate.isDebug(TrafficSourceSdk.config)) Loggers.debug else Loggers.release
        logger.log("GoogleAdsSource", "init")
        this.block = block

        // In this case respond fires with null now. Later checkActivityLink calls can still change
        // googleBean and storage, but they no longer call back.
        if (AppContextHolder.application == null || !TrafficSourceSdk.config.settings().naturalUser().googleEnabled) {
            respond()
            return
        }
        val channelString = StorageSdk.storage().getString("GoogleAdsSource", "")
        val logger0 = if (DebugGate.isDebug(TrafficSourceSdk.config)) Loggers.debug else Loggers.release
        logger0.log("GoogleAdsSource", "cache channelString :$channelString")
        if (!channelString.isNullOrEmpty()) {
            try {
                googleBean = Gson().fromJson(channelString, ChannelAttributionBean::class.java)
            } catch (e: Exception) {
                (if (DebugGate.isDebug(TrafficSourceSdk.config)) Loggers.debug else Loggers.release)
                    .error("GoogleAdsSource", "fromJson :$e")
            }
        }
    }

    fun checkActivityLink(activity: Activity) {
        val targetUri: Uri? = activity.intent.data
        run {
            val logger1 = if (DebugGate.isDebug(TrafficSourceSdk.config)) Loggers.debug else Loggers.release
            logger1.log("GoogleAdsSource", "onCreate targetUri = $targetUri activity = ${activity.componentName}")
        }

        // A launch without intent data responds with the cached bean, if one was loaded.
        if (targetUri == null) {
            respond()
            return
        }

        val bean = parseTargetUri(targetUri)
        // Any other channel, including a null channel_id, clears googleBean, so null is reported.
        if (bean.channel != "google") {
            googleBean = null
            respond()
            return
        }

        googleBean = bean
        val json = Gson().toJson(googleBean)
        if (json != null) {
            // A storage failure is ignored, and the bean is still reported.
            try { StorageSdk.storage().putString("GoogleAdsSource", json) } catch (e: Exception) { }
        }
        respond()
    }

    fun isEmpty(): Boolean = googleBean == null

    private fun respond() {
        if (responded) return
        run {
            val logger = if (DebugGate.isDebug(TrafficSourceSdk.config)) Loggers.debug else Loggers.release
            logger.log("GoogleAdsSource", "response googleBean = $googleBean")
        }
        responded = true
        block.let { cb -> cb(googleBean) }
    }
}
