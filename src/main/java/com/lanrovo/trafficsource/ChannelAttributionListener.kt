package com.lanrovo.trafficsource

/** Hears when the install's channel attribution changes. */
interface ChannelAttributionListener {
    fun onAttributionChanged(bean: ChannelAttributionBean?)
}
