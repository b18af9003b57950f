/*
 * Lists the ad channels, each with a string value; None carries an empty string. Unit classes use
 * value in their error messages.
 */
package com.cydelor.plutussdk.common

/**
 *  广告渠道类型
 */
enum class AdChannelType(val value: String) {
    None(""),
    Helium("helium"),
    Admob("admob"),
    AppLovin("applovin"),
    IronSource("ironSource"),
    Pangle("pangle"),
    Unity("unity"),
    Vungle("vungle"),
    Inmobi("inmobi"),
    Chartboost("chartboost"),
    Max("max"),
    PubNative("pubNative"),
    Smaato("smaato"),
    Mintegral("mintegral"),
    Topon("topon"),
    Audience("audience"),
    Tradplus("tradplus"),
    Digitalturbine("digitalTurbine"),
}
