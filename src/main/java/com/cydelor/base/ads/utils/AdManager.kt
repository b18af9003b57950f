/*
 * Wraps the Plutus ad SDK: callers refer to ad scenes by string id, and every function looks the
 * scene up through Plutus.getInstance().getScene before acting on it, so all ad state lives in the
 * SDK and none in this object. initPlutus hands the SDK its start parameters, including per-scene
 * AdParams from buildChannelConfigs. init registers a config callback whose preloadScenes step
 * loads several scenes at once and others after a delay. The show functions all route through
 * showAd and AdScene.bidAd; only init, loadScene, resumeScene and pauseScene check AppConfig's
 * isAdDisabled flag.
 */
package com.cydelor.base.ads.utils

import android.app.Activity
import android.view.ViewGroup
import com.cydelor.AppConfig
import com.cydelor.common.utils.DensityUtil
import com.cydelor.commonlocal.R
import com.cydelor.network.UrlUtils
import com.cydelor.plutussdk.Plutus
import com.cydelor.plutussdk.channel.AdChoicesPlacement
import com.cydelor.plutussdk.channel.AdParams
import com.cydelor.plutussdk.channel.AdShowParam
import com.cydelor.plutussdk.channel.AdViewSize
import com.cydelor.plutussdk.scene.AdScene
import com.cydelor.util.AppPrefs
import com.cydelor.util.mAppContext
import java.util.HashMap

object AdManager {

    /**
     * Exposed as a field so Java code can reach the object as AdManager.instance.
     */
    @JvmField
    val instance: AdManager = this

    private fun registerListener() {
        // Both callback arguments are ignored, so preloadScenes runs each time the SDK invokes
        // this callback, whatever it reports.
        Plutus.getInstance().loadConfig { _, _ ->
            preloadScenes()
        }
    }

    private fun preloadScenes() {
        // Scene 45 is loaded with no enabled or loaded check, unlike the scenes below.
        Plutus.getInstance().getScene("45")!!.apply {
            loadAd()
        }
        // Scenes 2 and 3 are requested only when enabled and tryLoad(false) returns false; a
        // disabled scene is skipped entirely.
        if (isSceneReady("2") && !isSceneLoaded("2")) {
            requestScene("2", null)
        }
        if (isSceneReady("3") && !isSceneLoaded("3")) {
            requestScene("3", null)
        }

        // 分别延时6秒、11秒后预加载
        DensityUtil.postDelayed({
            preloadScene40()
        }, 6000)
        DensityUtil.postDelayed({
            preloadScene41()
        }, 11000)
    }

    private fun preloadScene40() {
        // The loaded check runs when the delayed task fires, not when it was posted, so a load
        // made in between prevents a second request.
        if (!isSceneLoaded("40")) {
            requestScene("40", null)
        }
    }

    private fun preloadScene41() {
        if (!isSceneLoaded("41")) {
            requestScene("41", null)
        }
    }

    private fun showAd(
        scene: AdScene,
        adParam: AdShowParam,
        adCallback: AdScene.UnitCallback?
    ) {
        // Every show path ends here; the AdShowParam decides how the ad is shown, and the callback
        // may be null.
        scene.bidAd(adParam, adCallback)
    }

    /** This scene's ad is loaded [AdScene.isReady]. */
    fun canShowScene(sceneId: String): Boolean {
        val scene = Plutus.getInstance().getScene(sceneId).apply {
            release()
        }
        // A disabled scene returns false without calling isReady.
        if (!scene.isEnabled) {
            return false
        }
        return scene.isReady()
    }

    /** This scene's ad is loaded [AdScene.tryLoad]. */
    fun isSceneLoaded(sceneId: String): Boolean {
        return Plutus.getInstance().getScene(sceneId).tryLoad(false)
    }

    /** This scene is enabled [AdScene.isEnabled]. */
    fun isSceneReady(sceneId: String): Boolean {
        return Plutus.getInstance().getScene(sceneId).isEnabled
    }

    fun loadScene(sceneId: String) {
        if (AppConfig.getInstance().isAdDisabled) {
            return
        }
        Plutus.getInstance().getScene(sceneId).destroy()
    }

    fun initPlutus(activity: Activity) {
        val initParam = Plutus.InitParam(mAppContext, activity)
        val channel = AppPrefs.getChannelCode()
        initParam.apply {
            cacheCount = 1
            host = UrlUtils.HOST_AD
            // A missing channel code becomes an empty string rather than null.
            channelCode = channel ?: ""
            splashEnabled = false
            debugMode = false
            resourceUrl = "https://res.example/"
            appKey = mAppContext.packageName
            // Scene ids not put in this map get no AdParams entry.
            channelConfigs = buildChannelConfigs()
        }
        Plutus.getInstance().init(initParam)
    }

    private fun buildChannelConfigs(): HashMap<String, AdParams> {
        val configs = HashMap<String, AdParams>()

        // Splash ads settings.
        val splashParams =
            AdParams().setSplashBgColor(R.color.color_project_bg_sub).setSplashBgRes(R.drawable.ic_splash_logo)
                .setChoicesPlacement(AdChoicesPlacement.TOP_RIGHT)
        // Scenes 2 and 3 share one AdParams instance, so a later change to it affects both.
        configs["2"] = splashParams
        configs["3"] = splashParams

        val bannerAdParams = AdParams().setViewSize(AdViewSize.RectangleViewSize())
        // Scenes 30, 31 and 28 likewise share one rectangle-sized AdParams instance.
        configs["30"] = bannerAdParams
        configs["31"] = bannerAdParams
        configs["28"] = bannerAdParams
        return configs
    }

    fun requestScene(sceneId: String, callback: AdScene.SceneCallback?) {
        val scene = Plutus.getInstance().getScene(sceneId)
        // A null callback selects the no-argument loadAd overload.
        if (callback != null) {
            scene.loadAd(callback)
        } else {
            scene.loadAd()
        }
    }

    /** Init ad base. */
    fun init() {
        // When ads are disabled no config listener is registered, so no scene is preloaded.
        if (AppConfig.getInstance().isAdDisabled) {
            return
        }
        registerListener()
    }

    fun resumeScene(sceneId: String) {
        if (AppConfig.getInstance().isAdDisabled) {
            return
        }
        Plutus.getInstance().getScene(sceneId).resume()
    }

    fun pauseScene(sceneId: String) {
        if (AppConfig.getInstance().isAdDisabled) {
            return
        }
        Plutus.getInstance().getScene(sceneId).pause()
    }

    fun showScene(sceneId: String, callback: AdCallback?) {
        // No isAdDisabled check is made here or in the other show functions; a default AdShowParam
        // is used.
        val scene = Plutus.getInstance().getScene(sceneId)
        val adParam = AdShowParam()
        showAd(scene, adParam, callback)
    }

    /** Show ad with a container ViewGroup. */
    fun showSceneInView(
        sceneId: String, callback: AdCallback?, rootView: ViewGroup
    ) {
        val scene = Plutus.getInstance().getScene(sceneId)
        val adParam = AdShowParam().apply {
            // The container is handed to the SDK through the show parameters; nothing else differs
            // from showScene.
            setRootView(rootView)
        }
        showAd(scene, adParam, callback)
    }

    fun displayScene(sceneId: String, callback: AdCallback?) {
        // Builds the same default AdShowParam as showScene, so both produce the same bidAd call.
        val scene = Plutus.getInstance().getScene(sceneId)
        val adParam = AdShowParam()
        showAd(scene, adParam, callback)
    }

    fun showSceneWithParam(sceneId: String, adParam: AdShowParam, callback: AdCallback?) {
        // The caller's AdShowParam is passed through unchanged.
        val scene = Plutus.getInstance().getScene(sceneId)
        showAd(scene, adParam, callback)
    }

}
