package com.cydelor.plutussdk.channel

import android.content.Context
import android.widget.FrameLayout

/**
 * The container a banner, MREC or native unit puts its network view into; the scene adds it to
 * the caller's layout when the ad is shown.
 */
open class AdUnitView(context: Context) : FrameLayout(context)
