package com.lanrovo.trafficsource

import java.util.concurrent.CopyOnWriteArrayList

/** Which install-source trackers are on, from a ChannelSetting. */
class NaturalUserSettings(
    val adjustEnabled: Boolean,
    val facebookEnabled: Boolean,
    val googleEnabled: Boolean,
)

/** The traffic-source settings: debug logging and the natural-user trackers. */
class TrafficSourceConfig(private val setting: ChannelSetting) {
    val isDebug: Boolean
        get() = setting.debug

    fun settings(): TrafficSourceConfig = this

    fun naturalUser(): NaturalUserSettings =
        NaturalUserSettings(setting.enableAdjust, setting.enableFacebook, setting.enableGoogle)
}

/**
 * Where the app's install came from (Adjust, Facebook or Google Ads channel): the resolved
 * attribution, and the listeners told when it changes.
 */
class TrafficSourceSdk private constructor() {

    @Volatile
    var config: TrafficSourceConfig = TrafficSourceConfig(ChannelSetting())
        private set

    @Volatile
    private var attribution: ChannelAttributionBean? = null

    private val listeners = CopyOnWriteArrayList<ChannelAttributionListener>()

    fun init(setting: ChannelSetting) {
        config = TrafficSourceConfig(setting)
    }

    fun getChannelAttribution(): ChannelAttributionBean? = attribution

    fun registerAttributionListener(listener: ChannelAttributionListener) {
        listeners.addIfAbsent(listener)
    }

    /** Records the resolved source; listeners hear of it when it differs from the last one. */
    fun onChannelResolved(bean: ChannelAttributionBean?) {
        if (bean == attribution) {
            return
        }
        attribution = bean
        for (l in listeners) {
            l.onAttributionChanged(bean)
        }
    }

    companion object {
        private val INSTANCE = TrafficSourceSdk()

        @JvmStatic
        fun getInstance(): TrafficSourceSdk = INSTANCE

        val config: TrafficSourceConfig
            get() = INSTANCE.config
    }
}
