/*
 * Loads the ad slot configuration from four sources (a bundled asset, a locally saved string, the
 * main ad service and a fallback service) and turns a response into an AdSlotDataBeanOld for the
 * AdConfigLoader base class. Each load method wraps its result in an AdResponse. The two network
 * paths pick an endpoint from the saved A/B test group and the debug flag, and turn any exception
 * into AdResponse.EXCEPT. saveToCache writes the same preference key that loadFromCache reads,
 * along with a timestamp, and parseResponse accepts only valid responses whose parsed data list is
 * non-empty.
 */
package com.cydelor.plutussdk.config

import android.text.TextUtils
import com.cydelor.common.utils.LogUtil
import com.cydelor.plutussdk.AdContext
import com.cydelor.plutussdk.util.AssetReader
import retrofit2.Call

class AdSlotLoader(
    context: AdContext,
    private val server: AdService,
    private val defaultServer: AdService
) : AdConfigLoader<AdSlotDataBeanOld>(context) {

    companion object {
        /**
         * Sent only with the main-service requests; the fallback-service requests carry no
         * version.
         */
        private const val API_VERSION = 1
        private const val TAG = "[Plutus]AdSlotLoader"
    }

    override val loadType = "Slot"

    override fun loadFromAsset(isSplash: Boolean): AdResponse {
        // A splash launch reads its own bundled file, so the splash and regular configs can
        // differ.
        val fileName = if (isSplash) "SplashAdConfig.json" else "AdConfig.json"
        val data = AssetReader.readAsset(context.context, fileName)
        return AdResponse(data)
    }

    override fun loadFromCache(): AdResponse {
        val data = context.spManager.getAdConfigKey()
        return AdResponse(data)
    }

    override suspend fun loadFromServer(): AdResponse {
        return try {
            val strSettingABTestGroup = context.sdkConfig.countryCode
            LogUtil.debug(TAG, "setting countryCode: $strSettingABTestGroup")
            // An empty group selects the plain request; any non-empty value selects the V2
            // request, which also sends the group and the user state.
            val strABTestGroup = context.spManager.getAbTestInfo()
            val response: Call<AdResponse> =
                if (TextUtils.isEmpty(strABTestGroup)) {
                    server.getAdModelConfig(
                        context.sdkConfig.appKey,
                        0,
                        context.sdkConfig.countryCode,
                        API_VERSION
                    )
                } else {
                    server.getAdModelConfigV2(
                        context.sdkConfig.appKey,
                        0,
                        context.sdkConfig.countryCode,
                        API_VERSION,
                        strABTestGroup,
                        context.userInfoManager.getUserState()
                    )
                }
            // Errors while building or awaiting the call land in the catch below, so callers
            // receive AdResponse.EXCEPT instead of an exception.
            response.await()
        } catch (e: Exception) {
            context.logger.error(TAG, "loadAdConfig server exception: $e")
            AdResponse.EXCEPT
        }
    }

    /**
     * Unlike loadFromServer, this path sends the user country code from userInfoManager, not the
     * one from sdkConfig.
     */
    override suspend fun loadFromDefaultServer(): AdResponse {
        return try {
            LogUtil.debug(TAG, "user countryCode: ${context.userInfoManager.getCountryCode()}")
            val strGroup = context.spManager.getAbTestInfo()
            val response: Call<AdResponse> =
                if (TextUtils.isEmpty(strGroup)) {
                    // Both branches use the debug endpoint when debugMode is true; the two checks
                    // are written in opposite order but agree.
                    if (!context.sdkConfig.debugMode) {
                        defaultServer.getS3AdModelConfig(
                            context.sdkConfig.appKey,
                            0,
                            context.userInfoManager.getCountryCode()
                        )
                    } else {
                        defaultServer.getS3AdModelConfigDebug(
                            context.sdkConfig.appKey,
                            0,
                            context.userInfoManager.getCountryCode()
                        )
                    }
                } else {
                    // Every '#' becomes '-', so a saved group "g1#b" is sent as "g1-b".
                    val strABTestGroup = strGroup.replace("#", "-")
                    if (context.sdkConfig.debugMode) {
                        defaultServer.getABTestS3AdModelConfigDebug(
                            context.sdkConfig.appKey,
                            0,
                            strABTestGroup
                        )
                    } else {
                        defaultServer.getABTestS3AdModelConfig(
                            context.sdkConfig.appKey,
                            0,
                            strABTestGroup
                        )
                    }
                }
            response.await()
        } catch (e: Exception) {
            context.logger.error(TAG, "loadAdConfig S3 server exception: $e")
            AdResponse.EXCEPT
        }
    }

    override fun saveToCache(cache: String) {
        context.spManager.setAdConfigKey(cache)
        // The time recorded is the moment of saving, in epoch milliseconds.
        context.spManager.setLastRequestTime(System.currentTimeMillis())
    }

    override fun parseData(json: String): AdSlotDataBeanOld? {
        return parseAdDataFromJson(json, AdSlotDataBeanOld::class.java)
    }

    override fun parseResponse(response: AdResponse): AdSlotDataBeanOld? {
        // Returns null when the response is invalid, when parsing yields null, or when the parsed
        // data list is null or empty; only a populated result gets through.
        if (response.isValid)
            parseData(response.data)?.let {
                if (!it.data.isNullOrEmpty()) {
                    return it
                }
            }
        return null
    }
}
