/*
 * Determines a Facebook deep-link source and reports it at most once through the callback given to
 * init. init stores the callback and loads any cached bean. On a first install with no earlier
 * fetch, it also asks the Facebook SDK for deferred link data, then persists the parsed bean and a
 * hasFetch flag. checkActivityLink reads links on an opened activity and either sets a bean whose
 * channel is fb or clears the source. Both paths end in respond, which reads the lateinit
 * callback, so init must run before checkActivityLink.
 */
package app.usersource

import app.log.DebugGate
import app.log.Loggers
import android.app.Activity
import android.net.Uri
import com.facebook.FacebookSdk
import com.facebook.applinks.AppLinkData
import com.google.gson.Gson
import com.lanrovo.trafficsource.ChannelAttributionBean
import com.lanrovo.trafficsource.TrafficSourceSdk
import com.cydelor.storagesdk.StorageSdk
import app.storage.AppContextHolder
import app.storage.StoragePrefs

class FacebookSourceTracker : BaseSourceTracker() {

    private var source: ChannelAttributionBean? = null
    /**
     * Set by the first respond call; every later respond returns at once, so only the first result
     * reaches the callback.
     */
    private var responded = false
    val hasFacebookSource: Boolean get() = responded
    val channel: ChannelAttributionBean? get() = source
    /**
     * Assigned by init; a respond call before init throws UninitializedPropertyAccessException.
     */
    private lateinit var block: (ChannelAttributionBean?) -> Unit

    override fun getSourceName(): String = "FacebookSource"

    fun init(block: (facebookBean: ChannelAttributionBean?) -> Unit) {
        val logger = if (DebugGate.isDebug(TrafficSourceSdk.config)) Loggers.debug else Loggers.release
        logger.log("FacebookSource", "init")
        // Stored before any early return, because every path below ends in respond.
        this.block = block
        val application = AppContextHolder.application
        // When tracking is off or there is no application, respond with whatever source currently
        // holds, normally null.
        if (application == null || !TrafficSourceSdk.config.settings().naturalUser().facebookEnabled) {
            respond()
            return
        }
        // Ensure Facebook SDK initialized
        if (!FacebookSdk.isInitialized()) {
            FacebookSdk.sdkInitialize(application)
            FacebookSdk.setAutoInitEnabled(true)
            FacebookSdk.fullyInitialize()
        }

        // Use cached bean first
        val channelString = StorageSdk.storage().getString("FacebookSource", "")
        val logger0 = if (DebugGate.isDebug(TrafficSourceSdk.config)) Loggers.debug else Loggers.release
        logger0.log("FacebookSource", "cache channelString :$channelString")
        // The cached bean is only loaded into source, not reported; it goes out with the next
        // respond call.
        if (!channelString.isNullOrEmpty()) {
            try {
                source = Gson().fromJson(channelString, ChannelAttributionBean::class.java)
            } catch (e: Exception) {
                (if (DebugGate.isDebug(TrafficSourceSdk.config)) Loggers.debug else Loggers.release)
                    .error("FacebookSource", "fromJson :$e")
            }
        }

        // Check deferred link only on first-install without prior fetch
        val hasFetch: Boolean = StorageSdk.storage().getBoolean("hasFetch", false)
        // After the first install, or once hasFetch is set, init does not respond and leaves that
        // to checkActivityLink.
        if (isFirstInstall(application) && !hasFetch) {
            AppLinkData.fetchDeferredAppLinkData(application) { appLinkData: AppLinkData? ->
                if (appLinkData == null || appLinkData.targetUri == null) {
                    val logger1 = if (DebugGate.isDebug(TrafficSourceSdk.config)) Loggers.debug else Loggers.release
                    logger1.log("FacebookSource", "fetchDeferredAppLinkData no linkdata")
                    StoragePrefs.writeValue(application, "hasFetch", true)
                    respond()
                } else {
                    val targetUri = appLinkData.targetUri
                    if (targetUri != null) {
                        // Deferred links are kept whatever their channel, unlike
                        // checkActivityLink, which accepts only fb.
                        source = parseTargetUri(targetUri)
                        StoragePrefs.writeValue(application, "FacebookSource", Gson().toJson(source))
                        StoragePrefs.writeValue(application, "hasFetch", true)
                        respond()
                    }
                }
            }
        }
    }

    fun checkActivityLink(activity: Activity) {
        val hasFetch = StoragePrefs.readHasFetched(activity) as Boolean
        val targetUri: Uri? = activity.intent.data
        run {
            val logger1 = if (DebugGate.isDebug(TrafficSourceSdk.config)) Loggers.debug else Loggers.release
            logger1.log("FacebookSource", "onCreate targetUri = $targetUri activity = ${activity.componentName}")
        }

        // While the deferred fetch is still pending on a first install, the activity link is
        // ignored, so init's callback delivers the result.
        if (isFirstInstall(activity) && !hasFetch) return

        val appLinkData = AppLinkData.createFromActivity(activity)
        run {
            val logger2 = if (DebugGate.isDebug(TrafficSourceSdk.config)) Loggers.debug else Loggers.release
            logger2.log("FacebookSource", "onCreate appLinkData = $appLinkData")
        }

        // With no link, respond with the cached or deferred source as it stands.
        if (appLinkData == null || appLinkData.targetUri == null) {
            respond()
            return
        }

        val bean = parseTargetUri(appLinkData.targetUri!!)
        // Links from other channels, including a null channel_id, clear source, so the callback
        // receives null even when a cached bean was loaded.
        if (bean.channel != "fb") {
            source = null
            respond()
            return
        }

        source = bean
        StoragePrefs.writeValue(activity, "FacebookSource", Gson().toJson(source))
        respond()
    }

    fun isEmpty(): Boolean = source == null

    private fun respond() {
        if (responded) return
        run {
            val logger = if (DebugGate.isDebug(TrafficSourceSdk.config)) Loggers.debug else Loggers.release
            logger.log("FacebookSource", "response facebookBean = $source")
        }
        responded = true
        // Passes the current source, which may be null.
        block.let { cb -> cb(source) }
    }
}
