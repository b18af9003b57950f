/*
 * Builds one shared AdContext from the init parameters and hands it to the scene, config,
 * traffic-source and consent managers. At construction it subscribes to traffic-source changes and
 * lifecycle events, so channel changes and foreground switches reach the config and scene
 * managers. Loading config sends the caller's result to the main thread. A successful config is
 * pushed into the scene manager and then used to load the Admob app id.
 */
package com.cydelor.plutussdk

import android.app.Activity
import com.cydelor.plutussdk.manager.AdConfig
import com.cydelor.plutussdk.manager.AdConfigManager
import com.cydelor.plutussdk.manager.AdGoogleUMPManager
import com.cydelor.plutussdk.manager.AdLifecycleListener
import com.cydelor.plutussdk.manager.AdSceneManager
import com.cydelor.plutussdk.manager.AdTrafficSourceManager
import com.cydelor.plutussdk.scene.AdScene

internal class AdEntrance(param: Plutus.InitParam) {
    private val context = AdContext(param)
    private val sceneManager = AdSceneManager(context)
    private val configManager = AdConfigManager(context)
    private val trafficSourceManager = AdTrafficSourceManager(context)
    private val googleUMPManager = AdGoogleUMPManager(context)

    /**
     * Property initializers above run before this block, so every manager exists by the time the
     * listeners are registered.
     */
    init {
        initialize()
    }

    fun getScene(sceneId: String): AdScene {
        return sceneManager.getScene(sceneId)
    }

    fun loadConfig(block: (Int, String) -> Unit) {
        configManager.loadConfig({ code, msg ->
            context.launchOnMain {
                block(code, msg)
            }
        }, { result: AdConfig ->
            sceneManager.updateConfig(result)
            context.launchOnMain {
                googleUMPManager.loadAdmobAppId(result)
            }
        })
    }

    private fun initialize() {
        trafficSourceManager.observeTrafficSource {
            configManager.notifyChannelChanged()
        }
        context.lifecycleManager.setListener(object : AdLifecycleListener {
            override fun onForegroundChanged(isFirstStart: Boolean) {
                configManager.setForceRefresh(isFirstStart)
                sceneManager.onForegroundChanged(isFirstStart)
            }

            override fun onCleanup() {
                configManager.release()
                sceneManager.onCleanup()
            }

            override fun onActivityCreated(activity: Activity) {
                // Consent is shown only for an activity whose simple class name equals extraParams
                // exactly.
                if (context.sdkConfig.extraParams == activity.javaClass.simpleName) {
                    googleUMPManager.showConsent(activity)
                }
            }
        })
    }

    companion object

}
