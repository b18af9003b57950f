/*
 * Holds attribution fields for a channel; only source is non-null.
 */
package com.lanrovo.trafficsource

data class ChannelAttributionBean(
    var channel: String?,
    var campaign: String?,
    var adgroup: String?,
    var adid: String?,
    var source: String,
)
