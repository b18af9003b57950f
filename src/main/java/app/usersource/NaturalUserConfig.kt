/*
 * Resolves one traffic-source channel from Adjust, Facebook and Google Ads trackers and delivers
 * it once all three have answered. Each tracker's init callback calls flushWhenReady; the first
 * call that finds every flag set resolves the channel, sets the resolved state, notifies queued
 * listeners and launches the tracking event. Listeners added before then are queued and later ones
 * get the channel at once, with both paths locking on this instance.
 */
package app.usersource

import android.app.Activity
import android.app.Application
import app.log.DebugGate
import app.log.Loggers
import app.storage.AppContextHolder
import com.lanrovo.trafficsource.ChannelAttributionBean
import com.lanrovo.trafficsource.ChannelAttributionListener
import com.lanrovo.trafficsource.TrafficSourceSdk
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class NaturalUserConfig : TrafficSource {

    private val adjustSource = AdjustSourceTracker()
    private val facebookSource = FacebookSourceTracker()
    private val googleAdsSource = GoogleAdsSourceTracker()

    // 3 means every source has answered and the channel is resolved
    private var analysisStatus = 1

    /**
     * LinkedHashSet drops a listener added twice and keeps notification order; it is cleared after
     * delivery.
     */
    private val pandingListener = LinkedHashSet<ChannelAttributionListener>()

    override fun init(context: Application) {
        // The application is in the thread-local holder only while the three init calls run;
        // afterwards this thread reads null.
        AppContextHolder(context).use {
            adjustSource.init {
                val log = if (DebugGate.isEnabled(TrafficSourceSdk)) Loggers.debug else Loggers.release
                log.log(javaClass.simpleName, "adjustReady = $it")
                flushWhenReady()
            }
            facebookSource.init {
                val log = if (DebugGate.isEnabled(TrafficSourceSdk)) Loggers.debug else Loggers.release
                log.log(javaClass.simpleName, "facebookReady = $it")
                flushWhenReady()
            }
            googleAdsSource.init {
                val log = if (DebugGate.isEnabled(TrafficSourceSdk)) Loggers.debug else Loggers.release
                log.log(javaClass.simpleName, "googleReady = $it")
                flushWhenReady()
            }
        }
    }

    /**
     * Adjust gets no activity; only the other two check links.
     */
    override fun attachActivity(activity: Activity) {
        facebookSource.checkActivityLink(activity)
        googleAdsSource.checkActivityLink(activity)
    }

    private fun flushWhenReady() {
        synchronized(this) {
            if (isReady()) return
            val log = if (TrafficSourceSdk.getInstance().config.isDebug) Loggers.debug else Loggers.release
            log.log(javaClass.simpleName, "isChannelDataPrepared default adjustSource = ${adjustSource.hasSource()}")
            log.log(javaClass.simpleName, "isChannelDataPrepared default facebookSource = ${facebookSource.hasFacebookSource}")
            log.log(javaClass.simpleName, "isChannelDataPrepared default googleAdsSource = ${googleAdsSource.isResponse}")
            // Any flag still false leaves the state unchanged until another tracker's callback
            // retries.
            if (adjustSource.hasSource() && facebookSource.hasFacebookSource && googleAdsSource.isResponse) {
                val channel = resolveChannel()
                log.log(javaClass.simpleName, "onComplete = $channel")
                analysisStatus = 3
                // The event goes out on an IO coroutine, while listeners are called synchronously
                // under the lock.
                CoroutineScope(Dispatchers.IO).launch {
                    notifyCaller(channel)
                }
                for (listener in pandingListener) {
                    listener.onAttributionChanged(channel)
                }
                pandingListener.clear()
            }
        }
    }

    override fun addListener(listener: ChannelAttributionListener) {
        synchronized(this) {
            // Tested under the same lock as flushWhenReady, so a listener cannot be queued after
            // the queue was flushed.
            if (isReady()) {
                listener.onAttributionChanged(resolveChannel())
            } else {
                pandingListener.add(listener)
            }
        }
    }

    override fun getCacheBean(): ChannelAttributionBean? {
        val cacheBean = resolveChannel()
        val log = if (DebugGate.isEnabled(TrafficSourceSdk)) Loggers.debug else Loggers.release
        log.log(javaClass.simpleName, "cacheBean bean = $cacheBean")
        return cacheBean
    }

    private fun isReady(): Boolean {
        return analysisStatus == 3
    }

    /**
     * Later sources override earlier ones: Google Ads beats Facebook, which beats a non-organic
     * Adjust channel, and the Adjust channel is returned even if organic when the others are
     * empty. For example, organic Adjust, non-empty Facebook and empty Google Ads gives
     * Facebook's.
     */
    private fun resolveChannel(): ChannelAttributionBean? {
        var channel: ChannelAttributionBean? = adjustSource.channel
        if (!adjustSource.isOrganic()) {
            val log = if (DebugGate.isEnabled(TrafficSourceSdk)) Loggers.debug else Loggers.release
            log.log(javaClass.simpleName, "analysisChannel = adjustSource")
            channel = adjustSource.channel
        }
        if (!facebookSource.isEmpty()) {
            val log = if (DebugGate.isEnabled(TrafficSourceSdk)) Loggers.debug else Loggers.release
            log.log(javaClass.simpleName, "analysisChannel = facebookSource")
            channel = facebookSource.channel
        }
        if (!googleAdsSource.isEmpty()) {
            val log = if (DebugGate.isEnabled(TrafficSourceSdk)) Loggers.debug else Loggers.release
            log.log(javaClass.simpleName, "analysisChannel = googleAdsSource")
            channel = googleAdsSource.channel
        }
        return channel
    }
}
