/*
 * Records two analytics events on each click: a discover-all click, then an activity-enter click
 * tagged from = coming_soon.
 */
package com.cydelor.challenge.playland

import android.view.View
import com.cydelor.challenge.ChallengeLauncher

internal object DiscoverClickListener : View.OnClickListener {
    override fun onClick(view: View?) {
        ChallengeLauncher.trackEventName("discover_all_click")
        ChallengeLauncher.trackEventWithParams(
            "discovery_activity88_enter_click",
            "from",
            "coming_soon"
        )
    }
}
