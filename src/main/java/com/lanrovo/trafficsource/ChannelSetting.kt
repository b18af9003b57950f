/*
 * Four on/off switches, all defaulting to true, plus an empty companion object.
 */
package com.lanrovo.trafficsource

data class ChannelSetting(
    val debug: Boolean = true,
    val enableAdjust: Boolean = true,
    val enableFacebook: Boolean = true,
    val enableGoogle: Boolean = true,
) {
    companion object
}
