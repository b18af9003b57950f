package com.calnonex.component.base.utils

import android.content.Context

/** Settings of the segment component that depend on the device. */
object ConfigStore {
    /** Cloud segmentation can be asked for only while the network is reachable. */
    @JvmStatic
    fun isCloudAvailable(context: Context?): Boolean = NetworkUtils.isNetworkAvailable(context)
}
