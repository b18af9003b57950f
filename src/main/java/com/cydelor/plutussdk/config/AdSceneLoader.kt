/*
 * Supplies the scene-config steps of an AdConfigLoader: reading a bundled asset, reading and
 * writing the spManager cache, and fetching from a primary server and a default server. Network
 * failures are caught and turned into AdResponse.EXCEPT, so callers get an invalid response
 * instead of an exception. parseResponse accepts a response only if it is valid and its data
 * parses into a bean with a non-null scene list. Saving to the cache also stores the current time
 * as the last request time.
 */
package com.cydelor.plutussdk.config

import com.cydelor.plutussdk.AdContext
import com.cydelor.plutussdk.util.AssetReader

internal class AdSceneLoader(
    context: AdContext,
    private val server: AdService,
    private val defaultServer: AdService,
) : AdConfigLoader<AdSceneDataBeanOld>(context) {

    companion object {
        /**
         * Sent as apiVersion to the primary server only.
         */
        private const val API_VERSION = 1
        private const val TAG = "[Plutus]AdSceneLoader"
    }

    override val loadType: String = "Scene"

    override fun loadFromAsset(isSplash: Boolean): AdResponse {
        // Splash loads read a different asset file from normal loads.
        val assetFileName = if (isSplash) {
            "SplashSceneConfig.json"
        } else {
            "SceneConfig.json"
        }
        return AdResponse(AssetReader.readAsset(context.context, assetFileName))
    }

    override fun loadFromCache(): AdResponse = AdResponse(context.spManager.getAdSceneKey())

    override fun saveToCache(cache: String) {
        context.spManager.setAdSceneKey(cache)
        // The timestamp is written together with the cached text.
        context.spManager.setLastRequestTime(System.currentTimeMillis())
    }

    override suspend fun loadFromServer(): AdResponse {
        return try {
            // The literal 0 fills the platform parameter, in both this call and the default-server
            // calls.
            server.getAdSceneConfig(
                context.sdkConfig.appKey, 0, context.userInfoManager.channel, API_VERSION, context.userInfoManager.getUserState()
            ).await()
        } catch (e: Exception) {
            context.trackInfo("loadSceneConfig server exception: $e")
            AdResponse.EXCEPT
        }
    }

    override suspend fun loadFromDefaultServer(): AdResponse {
        return try {
            // debugMode picks the /testadconfig path instead of /adconfig; both put country,
            // channel and user state into the file path.
            val call = when (context.sdkConfig.debugMode) {
                true -> defaultServer.getS3AdSceneDebugConfig(
                    context.sdkConfig.appKey, 0, context.userInfoManager.getCountryCode(), context.userInfoManager.channel, context.userInfoManager.getUserState()
                )
                else -> defaultServer.getS3AdSceneConfig(
                    context.sdkConfig.appKey, 0, context.userInfoManager.getCountryCode(), context.userInfoManager.channel, context.userInfoManager.getUserState()
                )
            }
            call.await()
        } catch (e: Exception) {
            context.trackInfo("loadSceneConfig server S3 exception: $e")
            AdResponse.EXCEPT
        }
    }

    override fun parseData(json: String): AdSceneDataBeanOld? {
        return parseAdDataFromJson(json, AdSceneDataBeanOld::class.java)
    }

    override fun parseResponse(response: AdResponse): AdSceneDataBeanOld? {
        if (response.isValid) {
            val sceneBean = parseData(response.data)
            // A bean whose sceneList is missing is rejected the same way as an invalid response.
            if (sceneBean?.data != null) {
                return sceneBean
            }
        }
        return null
    }
}
