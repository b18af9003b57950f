package com.cydelor.plutussdk.common

/**
 * 广告类型
 */
enum class AdType(val value: String) {
    /**
     * NONE carries an empty value, so text built from it shows nothing for the type.
     */
    NONE(""),

    /**
     * banner 广告
     */
    BA("Banner"),

    /**
     * Native Ad 广告
     */
    NA("Native"),


    /**
     * Splash 开屏广告
     */
    SP("Splash"),

    /**
     * Interstitial 插屏广告
     */
    IS("Interstitial"),

    /**
     * rewarded video 视频激励广告
     */
    RW("Rewarded"),

    /**
     * Rewarded Interstitial 插屏激励视频
     */
    RWIS("RewardedInterstitial"),

    /**
     * Mrec 广告
     */
    MREC("Mrec"),
}
