/*
 * Wraps one key/value event as a function object that applies the same filter as
 * IaaAdsAnalytic2.track and then dispatches a save with the key lowercased.
 */
package com.cydelor.iaa.sdk

import com.cydelor.common.utils.LogUtil

/**
 * Same tag as IaaAdsAnalytic2, so filter logs from here appear under it.
 */
private const val TAG = "IaaAdsAnalytic2"

// Tracks an event carrying a single key/value parameter
internal class TrackWithKeyValue(
    private val id: String,
    private val key: String,
    private val value: String
) : () -> Unit {
    override fun invoke() {
        if (IaaAdsAnalytic2.configuration != null && !IaaAdsAnalytic2.conditionsByEvent.containsKey(id)) {
            LogUtil.log(TAG, "Event $id filtered!")
            return
        }

        IaaAdsAnalytic2.dispatchEvent(id) {
            IaaAdsAnalytic2.saveEventParam(id, key.lowercase(), value)
        }
    }
}
