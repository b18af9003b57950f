/*
 * Keeps one process-wide SDK object that owns at most one AdEntrance. init must run once before
 * getScene or loadConfig; calling either of those first, or calling init a second time, throws
 * PlutusIllegalStateException. loadConfig times the request and logs the elapsed milliseconds
 * before passing the code and message to the caller's callback. InitParam collects the settings
 * that SdkConfig copies, and several of its fields have private setters, so outside code can only
 * keep their defaults.
 */
package com.cydelor.plutussdk

import android.app.Activity
import android.app.Application
import com.cydelor.common.utils.LogUtil
import com.cydelor.plutussdk.callback.LoadCallback
import com.cydelor.plutussdk.channel.AdParams
import com.cydelor.plutussdk.common.AdChannelType
import com.cydelor.plutussdk.exception.PlutusIllegalStateException
import com.cydelor.plutussdk.scene.AdScene

class Plutus private constructor() {
    companion object {
        private val instance = Plutus()

        @JvmStatic
        fun getInstance() = instance
    }

    private var sdkEntrance: AdEntrance? = null

    fun init(param: InitParam) {
        if (sdkEntrance != null) {
            throw PlutusIllegalStateException("Plutus Re-Init, sdkEntrance is existed")
        }
        sdkEntrance = AdEntrance(param)
    }

    private fun checkInitialized() {
        sdkEntrance ?: throw PlutusIllegalStateException("Plutus Init is not completed; sdkEntrance is null")
    }

    /**
     * checkInitialized either throws or returns Unit, so run executes only after the null check,
     * and the non-null assertion below holds.
     */
    fun getScene(sceneId: String): AdScene = checkInitialized().run {
        sdkEntrance!!.getScene(sceneId)
    }

    fun loadConfig(cb: LoadCallback) = checkInitialized().run {
        // The start time is taken here, so the logged cost covers the whole load up to the
        // callback.
        val start = System.currentTimeMillis()
        sdkEntrance!!.loadConfig { code, msg ->
            LogUtil.e("[Plutus]", "load config cost: ${System.currentTimeMillis() - start}ms")
            cb.onResult(code, msg)
        }
    }

    class InitParam(val context: Application, val activity: Activity) {
        /**
         * 缓存广告数量
         */
        var cacheCount: Int = 0

        /**
         * 预加载广告数量
         */
        var preloadCount: Int = 0
            private set

        /**
         * 分配给你的 appKey
         */
        var appKey: String = ""

        /**
         * 应用版本号，不可空
         */
        var appVersion: String = ""

        /**
         * 国家码
         */
        var countryCode: String = ""

        /**
         * 分包渠道值
         */
        var channelCode: String = ""

        /**
         * 广告配置服务地址
         */
        var host: String = ""

        /**
         * 备用配置服务地址
         */
        var resourceUrl: String = ""

        /**
         * 广告配置的缓存时间
         */
        var configCacheTime: Long = 55 * 60 * 1000L
            /**
             * 55 * 60 * 1000 ms is 3,300,000 ms, fifty-five minutes.
             */
            private set

        /**
         * 自动加载请求回来的广告
         */
        var autoLoad: Boolean = true
            private set

        /**
         * 开启 debug 模式
         */
        var debugMode: Boolean = false

        /**
         * 开启测试广告
         */
        var testMode: Boolean = false
            private set

        var splashEnabled: Boolean = false

        /**
         * 自定义配置的定制化广告渠道
         */
        var channelTypes = ArrayList<AdChannelType>()
            /**
             * The private setter stops outside code from replacing the list, but callers can still
             * add to it; SdkConfig unions these entries with its built-in channel set.
             */
            private set

        /**
         * 自定义配置的渠道 adParams
         */
        var channelConfigs: HashMap<String, AdParams> = hashMapOf()

        /**
         * 该类名的 Activity 创建时展示 UMP 授权
         */
        var extraParams: String = ""

    }
}
