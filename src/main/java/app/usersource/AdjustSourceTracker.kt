/*
 * Works out a user's traffic source from Adjust data and reports it through a callback that can
 * fire more than once. When Adjust is unusable, init reports an Organic bean at once. Otherwise it
 * replays any cached JSON bean, registers a local broadcast receiver, and may send a
 * fetch_attribution command to UniversalTracker. Each valid broadcast replaces the shared source
 * field, persists it as JSON under the AdjustSource key and calls the same callback again.
 * hasSource and isOrganic only read that field, so their answers change as results arrive.
 */
package app.usersource

import app.log.DebugGate
import app.log.Loggers
import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.google.gson.Gson
import com.lanrovo.trafficsource.ChannelAttributionBean
import com.lanrovo.trafficsource.TrafficSourceSdk
import com.cydelor.moblie.universal_track.UniversalTracker
import com.cydelor.moblie.universal_track.bean.AdjustAttributionBean
import com.cydelor.moblie.universal_track.bean.CommendData
import com.cydelor.storagesdk.StorageSdk
import app.storage.AppContextHolder

/**
 * Resolves the traffic source from Adjust attribution, falling back to Organic.
 */
class AdjustSourceTracker {

    /**
     * Null until init reports Organic, a cached bean parses, or a broadcast arrives.
     * AdjustReceiver writes it through its tracker reference.
     */
    private var source: ChannelAttributionBean? = null
    val channel: ChannelAttributionBean? get() = source

    /**
     * The callback can run several times: once for the Organic fallback or a cached bean, then
     * again for every matching broadcast.
     */
    fun init(block: (found: ChannelAttributionBean) -> Unit) {
        val logger = if (DebugGate.isDebug(TrafficSourceSdk.config)) Loggers.debug else Loggers.release
        logger.log("AdjustSource", "init")

        val application = AppContextHolder.application
        // Without an application there is no context to register a receiver on, so the fallback is
        // stored and reported, and init stops.
        if (application == null || !TrafficSourceSdk.config.settings().naturalUser().adjustEnabled) {
            val bean = ChannelAttributionBean("Organic", null, null, null, "AdjustSource")
            source = bean
            block(bean)
            return
        }

        // 1. fetch cache
        val channelString = StorageSdk.storage().getString("AdjustSource", "")
        val logger0 = if (DebugGate.isDebug(TrafficSourceSdk.config)) Loggers.debug else Loggers.release
        logger0.log("AdjustSource", "cache channelString :$channelString")
        // An empty or missing cache goes straight to registration. A parse failure is only logged,
        // and the callback is not called for it.
        if (!channelString.isNullOrEmpty()) {
            try {
                source = Gson().fromJson(channelString, ChannelAttributionBean::class.java)
                source?.let { block(it) }
            } catch (e: Exception) {
                (if (DebugGate.isDebug(TrafficSourceSdk.config)) Loggers.debug else Loggers.release)
                    .error("AdjustSource", "fromJson :$e")
            }
        }

        // 2. register receiver
        val intentFilter = IntentFilter().apply {
            addAction("gx.action.adjust_attribution_changed")
        }
        // Each init call registers a new receiver that holds this tracker and callback.
        LocalBroadcastManager.getInstance(application).registerReceiver(
            AdjustReceiver(application, this, block),
            intentFilter
        )

        // 3. fetch Attribution server
        if (UniversalTracker.getInstance().isFBNetSuccessful()) {
            val commendData = CommendData()
            commendData.fun_name = "fetch_attribution"
            UniversalTracker.getInstance().FBNetCommand("Adjust", commendData)
        }
    }

    fun hasSource(): Boolean {
        return source != null
    }

    fun isOrganic(): Boolean {
        // Having no source yet counts as organic, so a caller that checks before any result gets
        // true.
        val bean = source ?: return true
        return bean.channel == "Organic"
    }

    private class AdjustReceiver(
        private val application: Application,
        private val tracker: AdjustSourceTracker,
        private val block: (found: ChannelAttributionBean) -> Unit,
    ) : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) {
            if (intent != null) {
                // The broadcast must name this app's package and carry an adjustAttribution extra.
                // Anything else, including a null package, is only logged.
                if (intent.getPackage() != application.packageName || intent.extras?.get("adjustAttribution") == null) {
                    val logger = if (DebugGate.isDebug(TrafficSourceSdk.config)) Loggers.debug else Loggers.release
                    logger.log("AdjustSource", "Broadcast received but adjustAttribution is null.")
                } else {
                    val any = intent.extras?.get("adjustAttribution")
                    // The cast is unchecked, so an extra of another type throws ClassCastException
                    // from onReceive.
                    val adjustAttribution = any as AdjustAttributionBean
                    val logger = if (DebugGate.isDebug(TrafficSourceSdk.config)) Loggers.debug else Loggers.release
                    logger.log("AdjustSource", "onGetAdjustAttribution:$intent")
                    // Positional mapping: network, campaign, adgroup and adid, with the bean
                    // tagged AdjustSource.
                    val newSource = ChannelAttributionBean(
                        adjustAttribution.network,
                        adjustAttribution.campaign,
                        adjustAttribution.adgroup,
                        adjustAttribution.adid,
                        "AdjustSource"
                    )
                    tracker.source = newSource
                    val json = Gson().toJson(newSource)
                    if (json != null) {
                        // Storage failures are swallowed, so the callback below still receives the
                        // new source.
                        try { StorageSdk.storage().putString("AdjustSource", json) } catch (e: Exception) { }
                    }
                    block(newSource)
                }
            }
        }
    }

}
