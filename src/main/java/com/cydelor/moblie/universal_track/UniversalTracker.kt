/*
 * A singleton for the whole process that sends analytics events to up to three channels.
 * initialize creates each channel under a fixed key, keeps those whose creation returns, and then
 * sets enabled. trackEvent sends to every kept channel, trackAdjustEvent and trackFacebookEvent
 * send to one, and sendCommand routes a command by key. Each channel call is wrapped, so an
 * Exception from one channel is logged and the next channel still gets the event. After sending,
 * the global listener is told about the event.
 */
package com.cydelor.moblie.universal_track

import com.cydelor.moblie.universal_track.bean.CommendData
import com.cydelor.moblie.universal_track.bean.EventData
import com.cydelor.moblie.universal_track.trackchannel.TrackChannel
import com.cydelor.moblie.universal_track.trackchannel.impl.AdjustTrackChannelImpl
import com.cydelor.moblie.universal_track.trackchannel.impl.FaceBookTrackChannelImpl
import com.cydelor.moblie.universal_track.trackchannel.impl.FireBaseTrackChannel
import java.util.concurrent.ConcurrentHashMap

/** Told of every event the tracker sends. */
fun interface UTGlobalEventTrackListener {
    fun onEventTracked(event: String, eventData: EventData)
}

/**
 * Sends events to the Firebase, Adjust and Facebook channels. initialize starts each channel whose
 * config is present; a channel that fails to start is left out. The channels run in this process:
 * a multi-process config falls back to it and runs its downgrade callback.
 */
class UniversalTracker private constructor() {

    /**
     * Maps a key ("FireBase", "Adjust" or "FaceBook") to its channel; trackOn and sendCommand look
     * channels up by these keys.
     */
    private val channels = ConcurrentHashMap<String, TrackChannel>()

    /**
     * Written under the initialize lock but read without it; volatile makes the new value visible
     * to tracking threads.
     */
    @Volatile
    private var enabled = false

    @Volatile
    private var listener: UTGlobalEventTrackListener? = null

    @Synchronized
    fun initialize(config: UniversalConfig) {
        // Once the first call has finished, later calls are ignored, even with a different config.
        if (enabled) {
            return
        }
        // Each start is independent: if FireBase creation or initChannel throws, Adjust and
        // FaceBook are still tried.
        start("FireBase") { FireBaseTrackChannel().also { it.initChannel(config) } }
        start("Adjust") { AdjustTrackChannelImpl().also { it.init(config) } }
        start("FaceBook") { FaceBookTrackChannelImpl().also { it.init(config) } }
        // Set even when no channel started, in which case trackEvent only notifies the listener.
        enabled = true
        if (config.isMultiProcess) {
            TrackLogger.log(TAG, "multi-process tracking is not used here, downgrade to this process")
            // The downgrade callback runs after the channels have already started in this process.
            config.onDowngrade?.invoke()
        }
    }

    private fun start(name: String, create: () -> TrackChannel) {
        try {
            // A channel is stored only when create returns. If it throws, the key stays absent,
            // and sendCommand for that key logs and returns.
            channels[name] = create()
        } catch (e: Exception) {
            TrackLogger.logError(TAG, "$name channel not started: ${e.message}")
        }
    }

    fun isEnabled(): Boolean = enabled

    /** The channels are up and can take commands. */
    fun isFBNetSuccessful(): Boolean = enabled

    /**
     * Returns a copy, so later changes to channels do not show in the returned set.
     */
    fun getChannelNames(): Set<String> = channels.keys.toSet()

    fun setGlobalEventTrackListener(l: UTGlobalEventTrackListener?) {
        listener = l
    }

    /** Sends the event to every channel. */
    fun trackEvent(eventData: EventData) {
        // Events sent before initialize are dropped, not queued.
        if (!enabled) {
            TrackLogger.logDebug(TAG, "tracker not initialized, drop event: $eventData")
            return
        }
        for (channel in channels.values) {
            send(channel, eventData)
        }
        // The listener is told even if every channel threw.
        notifyTracked(eventData)
    }

    fun trackAdjustEvent(eventData: EventData) = trackOn("Adjust", eventData)

    fun trackFacebookEvent(eventData: EventData) = trackOn("FaceBook", eventData)

    private fun trackOn(name: String, eventData: EventData) {
        val channel = channels[name]
        // A missing channel and a tracker that is not yet enabled both drop the event with a debug
        // log.
        if (!enabled || channel == null) {
            TrackLogger.logDebug(TAG, "$name channel not running, drop event: $eventData")
            return
        }
        send(channel, eventData)
        notifyTracked(eventData)
    }

    private fun send(channel: TrackChannel, eventData: EventData) {
        try {
            channel.trackEvent(eventData)
        } catch (e: Exception) {
            TrackLogger.logError(TAG, "channel failed on $eventData: ${e.message}")
        }
    }

    private fun notifyTracked(eventData: EventData) {
        // A null event name reaches the listener as an empty string.
        listener?.onEventTracked(eventData.eventName ?: "", eventData)
    }

    /** Hands the command to the named channel ("FireBase", "Adjust", "FaceBook"). */
    fun sendCommand(channelName: String, commendData: CommendData) {
        // Unlike the track methods, this does not check enabled; any channel present in the map
        // takes the command.
        val channel = channels[channelName]
        if (channel == null) {
            TrackLogger.logDebug(TAG, "no channel $channelName for $commendData")
            return
        }
        try {
            channel.trackCommend(commendData)
        } catch (e: Exception) {
            TrackLogger.logError(TAG, "channel $channelName failed on $commendData: ${e.message}")
        }
    }

    /**
     * Same as sendCommand under another name.
     */
    fun FBNetCommand(channelName: String, commendData: CommendData) = sendCommand(channelName, commendData)

    companion object {
        private const val TAG = "UniversalTracker"
        // Created eagerly with the class, so getInstance always returns the same object.
        private val INSTANCE = UniversalTracker()

        fun getInstance(): UniversalTracker = INSTANCE
    }
}
