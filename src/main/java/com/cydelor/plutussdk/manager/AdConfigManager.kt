/*
 * Loads ad scene and slot configuration through two loaders and merges them into one AdConfig for
 * the caller. loadConfig stores the callbacks, checks the cache age, then starts the slot and
 * scene jobs. Each loader callback stores its bean inside context.launchSerial and calls
 * dispatchConfigResult, which builds the AdConfig once both loaders report success, or reports one
 * error once either fails. notifyChannelChanged restarts only the scene job while a load is
 * active. loadSplashConfig is a separate path that fetches both splash results directly and
 * answers through its own callbacks.
 */
package com.cydelor.plutussdk.manager

import android.text.TextUtils
import com.cydelor.common.utils.LogUtil
import com.cydelor.plutussdk.AdContext
import com.cydelor.plutussdk.common.errorMessage
import com.cydelor.plutussdk.config.AdSceneDataBeanOld
import com.cydelor.plutussdk.config.AdSceneLoader
import com.cydelor.plutussdk.config.AdService
import com.cydelor.plutussdk.config.AdSlotDataBeanOld
import com.cydelor.plutussdk.config.AdSlotLoader
import com.cydelor.plutussdk.config.await
import com.cydelor.plutussdk.config.createAdConfigService
import com.cydelor.plutussdk.config.toSceneList
import com.cydelor.plutussdk.config.toSlotList
import com.cydelor.plutussdk.log.PlutusLogger
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelAndJoin

internal class AdConfigManager(private val context: AdContext) {

    companion object {
        private const val TAG: String = "[Plutus]AdConfigManager"
    }

    // Load
    private var loading: Boolean = false
    private var sceneJob: Job? = null
    private var slotJob: Job? = null
    private var sceneLoaded: Boolean = false
    private var slotLoaded: Boolean = false
    private var sceneData: AdSceneDataBeanOld? = null
    private var slotData: AdSlotDataBeanOld? = null
    /**
     * Once set, the matching result branch in dispatchConfigResult skips its result callback. This
     * class never clears them, so resultCallback gets at most one success and one failure call.
     */
    private var failureReported = false
    private var successReported = false
    private var resultCallback: ((Int, String) -> Unit)? = null
    private var dataCallback: ((AdConfig) -> Unit)? = null
    private var startTime: Long = 0L

    // Service
    private val sceneLoader: AdSceneLoader
    private val slotLoader: AdSlotLoader

    init {
        // The primary URL backs service and the backup URL backs oldService. Each loader receives
        // both, and the country-code lookup uses the backup one.
        val service = createAdConfigService(context.sdkConfig.configUrl)
        val oldService = createAdConfigService(context.sdkConfig.backupConfigUrl)
        // Runs before the loaders are constructed, so the lookup is queued first.
        resolveCountryCode(oldService)
        sceneLoader = AdSceneLoader(context, oldService, service)
        slotLoader = AdSlotLoader(context, oldService, service)
    }

    fun setForceRefresh(forceRefresh: Boolean) {

    }

    fun release() {

    }

    fun notifyChannelChanged() {
        context.launchSerial {
            if (!loading) {
                return@launchSerial
            }
            // The channel update is ignored when the SDK is configured to skip it, even during a
            // load.
            if (context.sdkConfig.isSkipChannelUpdate) {
                return@launchSerial
            }
            // Waits until the old scene job has stopped before sceneJob is replaced. The scene is
            // then reloaded with false, and the slot job keeps running.
            sceneJob?.cancelAndJoin()
            context.logger.logWarn(
                TAG, PlutusLogger.levelMid, 0,
                message = "[Serial][LoadConfig] update channel"
            )
            loadSceneConfig(false)
        }
    }

    fun loadConfig(resultBlock: (code: Int, msg: String) -> Unit, dataBlock: (config: AdConfig) -> Unit) {
        context.launchSerial {
            context.logger.logWarn(
                TAG, PlutusLogger.levelMid, 0,
                message = "[Serial][LoadConfig] start"
            )

            // A second call during a load returns here, so its callbacks are never stored or
            // invoked.
            if (loading) {
                return@launchSerial
            }
            loading = true
            this@AdConfigManager.resultCallback = resultBlock
            this@AdConfigManager.dataCallback = dataBlock

            // Load config
            this@AdConfigManager.startTime = System.currentTimeMillis()
            // forceRefresh is true when the cache is still valid, and that value goes to both
            // loaders as their isFromSplash argument.
            val forceRefresh = !isCacheExpired()
            loadSlotConfig(forceRefresh)
            loadSceneConfig(forceRefresh)
        }
    }

    // ------------------------------------------------------------
    // Splash
    // ------------------------------------------------------------

    fun loadSplashConfig(
        dataBlock: ((AdConfig?) -> Unit?), resultBlock: ((Int, String) -> Unit?)
    ) {
        context.launchSerial {
            context.logger.logWarn(
                TAG, PlutusLogger.levelMid, 0,
                message = "[Serial][LoadConfig] splash start"
            )
            // The scene and slot splash results are fetched one after the other. If either is
            // null, only resultBlock runs, with -1.
            val sceneData = sceneLoader.loadSplash()
            val slotData = slotLoader.loadSplash()
            if (sceneData == null || slotData == null) {
                resultBlock(-1, "load splash config error")
                return@launchSerial
            }

            val adConfig = AdConfig(sceneLoaded = true, slotLoaded = true)
            // data!! throws if a loader returns a bean whose data is null.
            val slotPair = toSlotList(slotData.data!!)
            adConfig.slots.addAll(slotPair.first)
            adConfig.appIds.addAll(slotPair.second)
            adConfig.scenes.addAll(toSceneList(sceneData.data!!))
            dataBlock(adConfig)
            resultBlock(0, "")
        }
    }

    // ------------------------------------------------------------
    // Cache
    // ------------------------------------------------------------

    private fun isCacheExpired(): Boolean {
        // 过期时间
        val duration = context.sdkConfig.configCacheTime
        // A cache time of zero or less means the cache is always treated as expired.
        if (duration <= 0) {
            return true
        }
        // 上次请求的时间
        val lastTime = context.spManager.getLastRequestTime()
        if (lastTime <= 0) {
            return true
        }
        // With a duration of 60000 and a last request 90000 ms ago, 90000 > 60000, so the cache
        // counts as expired.
        if (System.currentTimeMillis() - lastTime > duration) {
            return true
        }
        // keys为空
        if (TextUtils.isEmpty(context.spManager.getAdConfigKey())) {
            return true
        }
        return false
    }

    // ------------------------------------------------------------
    // Private
    // ------------------------------------------------------------

    private fun loadSceneConfig(isFromSplash: Boolean) {
        // The loader hands back its bean through this lambda. The bean is stored and dispatched in
        // a new launchSerial block rather than inline.
        sceneJob = sceneLoader.load(isFromSplash) {
            context.launchSerial {
                context.logger.logWarn(
                    TAG, PlutusLogger.levelMid, 0,
                    message = "[Serial][LoadConfig] update SceneData"
                )
                sceneData = it
                sceneLoaded = true
                dispatchConfigResult()
            }
        }
        // The completion handler also runs when the job is cancelled, for example by
        // notifyChannelChanged.
        sceneJob?.invokeOnCompletion {
            context.launchSerial {
                context.logger.logWarn(
                    TAG, PlutusLogger.levelMid, 0,
                    message = "[Serial][LoadConfig] jobScene complete, isCancel: ${sceneJob?.isCancelled}"
                )
                logLoadFinish()
            }
        }
    }

    private fun loadSlotConfig(isFromSplash: Boolean) {
        slotJob = slotLoader.load(isFromSplash) {
            context.launchSerial {
                context.logger.logWarn(
                    TAG, PlutusLogger.levelMid, 0,
                    message = "[Serial][LoadConfig] update SlotData"
                )
                slotData = it
                slotLoaded = true
                // A/B info is persisted only when present, and a missing distributionType is
                // stored as an empty string.
                if (slotData?.abTestInfo != null) {
                    context.spManager.setAbTestInfo(slotData?.abTestInfo?.distributionType ?: "")
                }
                dispatchConfigResult()
            }
        }
        slotJob?.invokeOnCompletion {
            context.launchSerial {
                context.logger.logWarn(
                    TAG, PlutusLogger.levelMid, 0,
                    message = "[Serial][LoadConfig] jobSlot complete"
                )
                logLoadFinish()
            }
        }
    }

    private fun logLoadFinish() {
        val sceneCompleted = sceneJob?.isCompleted ?: false
        val sceneCancelled = sceneJob?.isCancelled ?: false
        val slotCompleted = slotJob?.isCompleted ?: false
        // Finish is logged only when both jobs are done and the scene job was not cancelled. After
        // a channel change, the cancelled job's handler logs nothing and the replacement job's
        // handler logs finish.
        if (sceneCompleted && !sceneCancelled && slotCompleted) {
            context.logger.logWarn(
                TAG, PlutusLogger.levelMid, 0,
                message = "[Serial][LoadConfig] finish"
            )
        }
    }

    private fun dispatchConfigResult() {
        // scene、slot均为true，执行回调
        if (sceneLoader.isSuccess && slotLoader.isSuccess) {
            val cost = System.currentTimeMillis() - this.startTime
            context.logger.logWarn(
                TAG, PlutusLogger.levelMid, 0,
                message = "[Serial][LoadConfig] scene&slot success,cost: $cost"
            )
            // The loaded flags are read here, before being reset to false below. The next config
            // therefore shows only which half changed since then.
            val config = AdConfig(sceneLoaded, slotLoaded).apply {
                // Missing data becomes an empty list, so the config may hold no slots or scenes
                // instead of failing.
                val slotPair = toSlotList(slotData?.data ?: emptyList())
                slots.addAll(slotPair.first)
                appIds.addAll(slotPair.second)
                scenes.addAll(toSceneList(sceneData?.data ?: emptyList()))
            }
            dataCallback?.invoke(config)
            // 重置全局状态
            sceneLoaded = false
            slotLoaded = false
            if (!successReported) {
                successReported = true
                resultCallback?.invoke(0, "")
            }
        } else if (sceneLoader.isFailure || slotLoader.isFailure) {
            if (failureReported) {
                return
            }
            failureReported = true
            val cost = System.currentTimeMillis() - this.startTime
            // The scene failure takes precedence: if both loaders failed, the code is 10. Only a
            // slot-only failure yields 20.
            val code = if (sceneLoader.isFailure) { 10 } else { 20 }
            val msg = errorMessage(code)
            context.logger.logWarn(
                TAG, PlutusLogger.levelMid, 0,
                message = "[Serial][LoadConfig] scene|slot error, cost: $cost, code: $code, msg: $msg"
            )
            // Success and failure are tracked separately, so a failure can still be reported after
            // an earlier success.
            resultCallback?.invoke(code, msg)
        }
    }

    private fun resolveCountryCode(service: AdService) {
        // A configured country code skips the request. Otherwise the lookup runs asynchronously,
        // and if it throws, the error is logged and userInfoManager.countryCode is not set.
        if (context.sdkConfig.countryCode.isNotEmpty()) {
            LogUtil.log(TAG, "init countryCode is ${context.sdkConfig.countryCode}")
            return
        }
        context.launchSerial {
            try {
                val countryCode = service.getCountryCode().await().data
                LogUtil.log(TAG, "server countryCode is $countryCode")
                context.userInfoManager.setCountryCode(countryCode)
            } catch (e: Exception) {
                context.logger.error(TAG, "getCountryCode exception: $e")
            }
        }
    }
}
