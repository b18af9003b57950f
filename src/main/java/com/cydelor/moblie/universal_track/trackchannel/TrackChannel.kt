package com.cydelor.moblie.universal_track.trackchannel

import com.cydelor.moblie.universal_track.bean.CommendData
import com.cydelor.moblie.universal_track.bean.EventData

/**
 * One analytics service behind UniversalTracker. The tracker calls trackEvent and trackCommend;
 * by default they hand over to logEvent and executeCommand, so a channel overrides whichever pair
 * it implements.
 */
interface TrackChannel {
    fun trackEvent(eventData: EventData) {
        logEvent(eventData)
    }

    fun logEvent(eventData: EventData) {}

    fun trackCommend(commendData: CommendData) {
        executeCommand(commendData)
    }

    fun executeCommand(commendData: CommendData) {}
}
