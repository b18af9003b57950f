/*
 * Wraps one ad network behind a shared init, load and bid flow. The constructor starts an init
 * task at once. Every public loadAd or bidAd call first waits for that task; if it did not end in
 * Success, the call relaunches it once and waits again. After that, the request is routed by
 * AdLoadParam.adType to a protected hook for that type. A subclass overrides only the hooks its
 * network supports, and the rest answer with the shared defaultAdUnit or AdBidParam.DEFAULT.
 */
package com.cydelor.plutussdk.channel

import android.app.Activity
import android.content.Context
import android.view.ViewGroup
import com.cydelor.common.utils.LogUtil
import com.cydelor.plutussdk.AdContext
import com.cydelor.plutussdk.channel.chlImpl.AdChlAdmob
import com.cydelor.plutussdk.channel.chlImpl.AdChlDigitalturbine
import com.cydelor.plutussdk.channel.chlImpl.AdChlHelium
import com.cydelor.plutussdk.channel.chlImpl.AdChlMax
import com.cydelor.plutussdk.channel.chlImpl.AdChlMintegral
import com.cydelor.plutussdk.channel.chlImpl.AdChlPangle
import com.cydelor.plutussdk.channel.chlImpl.AdChlTopon
import com.cydelor.plutussdk.channel.chlImpl.AdChlTradplus
import com.cydelor.plutussdk.channel.chlImpl.NoneAdChannel
import com.cydelor.plutussdk.channel.unitImpl.DefaultAdUnit
import com.cydelor.plutussdk.common.AdChannelType
import com.cydelor.plutussdk.common.AdUnitError
import com.cydelor.plutussdk.common.AdType
import com.cydelor.plutussdk.concurrence.completeWithValue
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.Job

private const val TAG = "[Plutus]AdChannel"

/**
 * Subclasses supply initChannel and the per-type load and bid hooks. Factory.create passes appId
 * through, and type picks the subclass and appears in every log line.
 */
abstract class AdChannel(
    protected val context: AdContext,
    internal val appId: String,
    val type: AdChannelType
) {
    enum class InitStatus {
        None, Success, Failure
    }

    /**
     * Holds the state of one loaded ad: readiness, size, source and the status listener. price is
     * fixed at construction, while ecpm starts at 0.0 and is set separately.
     */
    abstract class BaseAdUnit(
        val context: Context,
        val adUnitId: String,
        val price: Double
    ) {
        /**
         * Starts false and is not set anywhere in this class, so subclasses are responsible for
         * marking a unit ready.
         */
        var isReady = false

        var ecpm = 0.0
        /**
         * The defaults are the ViewGroup.LayoutParams constants, so a unit fills its parent's
         * width and wraps its content in height until a subclass sets real sizes.
         */
        var viewHeight = ViewGroup.LayoutParams.WRAP_CONTENT
        var viewWidth = ViewGroup.LayoutParams.MATCH_PARENT
        var source: String? = null
        var info: AdUnitError? = null
        /**
         * Both onRelease and clearListener null this, and subclasses can override either to do
         * more.
         */
        var listener: ((AdUnit.Status) -> Unit)? = null

        /**
         * An override that skips super leaves the listener set after release.
         */
        open fun onRelease() {
            listener = null
        }

        /**
         * Drops only the status listener; the loaded ad is kept.
         */
        open fun clearListener() {
            listener = null
        }

        open fun onPriced(ecpm: Double, isMarked: Boolean) {}

        open fun onDestroy() {}

        open fun onBindActivity(activity: Activity) {}
    }

    companion object Factory {
        /**
         * Maps each listed AdChannelType to its network subclass with appId. Any other type gets a
         * NoneAdChannel, which is built without appId.
         */
        fun create(context: AdContext, type: AdChannelType, appId: String): AdChannel {
            val chl: AdChannel
            when (type) {
                AdChannelType.Max -> chl = AdChlMax(context, appId)
                AdChannelType.Admob -> chl = AdChlAdmob(context, appId)
                AdChannelType.Helium -> chl = AdChlHelium(context, appId)
                AdChannelType.Pangle -> chl = AdChlPangle(context, appId)
                AdChannelType.Tradplus -> chl = AdChlTradplus(context, appId)
                AdChannelType.Topon -> chl = AdChlTopon(context, appId)
                AdChannelType.Mintegral -> chl = AdChlMintegral(context, appId)
                AdChannelType.Digitalturbine -> chl = AdChlDigitalturbine(context, appId)
                else -> chl = NoneAdChannel(context)
            }
            return chl
        }
    }

    /**
     * The three privacy flags stay null until setOption receives the matching key, so a subclass
     * can tell a flag that was never set from one set to false.
     */
    protected var ageRestricted: Boolean? = null
        private set

    protected var usPrivacyLimit: Boolean? = null
        private set

    protected var userConsent: Boolean? = null
        private set

    /**
     * There is one instance per channel, returned for every failed or unsupported load, so callers
     * receive the same object each time rather than a fresh unit.
     */
    protected val defaultAdUnit = DefaultAdUnit(context)

    /**
     * The init task writes this, and load and bid calls read it after joining that task. It stays
     * None until the first init task finishes.
     */
    protected var initStatus: InitStatus

    /**
     * The SDK context, for the load callbacks that build units outside the channel class.
     */
    val ctx: AdContext
        get() = context

    /**
     * A retry in joinAndCheckChlInit replaces this job, so awaitInitCompletion waits on the most
     * recent attempt.
     */
    private var initJob: Job

    init {
        // 默认状态
        initStatus = InitStatus.None
        // Because the task is launched from the constructor, initialisation is already running
        // before any caller asks for an ad.
        initJob = createAndLaunchChlInitJob()
    }

    // 初始化adChl
    abstract fun initChannel(cont: CancellableContinuation<InitStatus>)

    // 流程部分 => 检查adChl初始化；广告加载
    private suspend fun joinAndCheckChlInit() {
        awaitInitCompletion()
        // A call makes only one retry. If the second attempt also fails, the caller still sees a
        // status other than Success and falls back to the default result. Example: init fails at
        // startup and a later loadAd relaunches it; if that succeeds the load goes on, otherwise
        // defaultAdUnit is returned.
        if (initStatus != InitStatus.Success) {
            LogUtil.error(TAG, "chl ${type.value} init failure, re-init")
            // reset initJob 重新初始化一遍
            initJob = createAndLaunchChlInitJob()
            awaitInitCompletion()
        }
    }

    private suspend fun awaitInitCompletion() {
        // A finished job is not joined again, so calls after init has completed go straight to the
        // status check.
        if (initJob.isCompleted) return
        LogUtil.warn(TAG, "chl ${type.value} init is not completed, join")
        initJob.join()
    }

    /**
     * adChl初始化：协程封装
     *
     * @return Job
     */
    private fun createAndLaunchChlInitJob(): Job {
        return context.launchTask {
            LogUtil.info(TAG, "chl ${type.value} init start")
            // - Step1 initChannel
            val status = context.awaitCoroutine<InitStatus> {
                initChannel(it)
            }
            // A null result from awaitCoroutine is recorded as Failure rather than leaving the
            // status at None.
            initStatus = status ?: InitStatus.Failure
        }
    }

    /**
     * Keys must match exactly and unknown keys are ignored. A value of the wrong type for a known
     * key throws ClassCastException from the cast.
     */
    open fun setOption(key: String, value: Any) {
        when (key) {
            "UserConsent" -> userConsent = value as Boolean
            "AgeRestricted" -> ageRestricted = value as Boolean
            // gender and age are only type-checked, not stored
            "UserGender" -> {
                value as String
            }

            "UserAge" -> {
                value as Int
            }

            "USPrivacyLimit" -> usPrivacyLimit = value as Boolean
        }
    }

    // 流程部分 => 广告加载：loadAd 封装
    suspend fun loadAd(param: AdLoadParam): AdUnit {
        // The check runs before bridging so that a failed init returns at once. The callback
        // overload repeats the check, but by then the job is complete and the status is Success,
        // so it does not wait again.
        joinAndCheckChlInit()
        if (initStatus != InitStatus.Success) {
            LogUtil.error(TAG, "chl ${type.value} loadAd error, init is failure")
            return defaultAdUnit
        }
        return context.awaitCoroutine<AdUnit> { cb ->
            context.launchTask { loadAd(param) { cb.completeWithValue(it) } }
        } ?: defaultAdUnit
    }

    /**
     * Both the suspend loadAd and direct callers end up here. cb receives whatever the selected
     * hook delivers, or defaultAdUnit when init failed.
     */
    suspend fun loadAd(param: AdLoadParam, cb: (AdUnit) -> Unit) {
        joinAndCheckChlInit()
        if (initStatus != InitStatus.Success) {
            LogUtil.error(TAG, "chl ${type.value} loadAd error, init is failure")
            cb.invokeWith(defaultAdUnit)
            return
        }
        // Ad types without a branch, and hooks a subclass leaves unchanged, give defaultAdUnit.
        when (param.adType) {
            AdType.BA -> loadBanner(param, cb)
            AdType.NA -> loadNative(param, cb)
            AdType.SP -> loadSplash(param, cb)
            AdType.IS -> loadInterstitial(param, cb)
            AdType.RW -> loadRewarded(param, cb)
            AdType.RWIS -> loadRewardedInterstitial(param, cb)
            AdType.MREC -> loadMrec(param, cb)
            else -> cb.invokeWith(defaultAdUnit)
        }
    }

    /**
     * This is the suspend form of the callback bidAd. A failed init or a null result gives
     * AdBidParam.DEFAULT.
     */
    suspend fun bidAd(param: AdLoadParam): AdBidParam {
        joinAndCheckChlInit()
        if (initStatus != InitStatus.Success) {
            LogUtil.error(TAG, "chl ${type.value} bidAd error, init is failure")
            return AdBidParam.DEFAULT
        }
        // This bridges the callback overload the same way loadAd does: that overload runs in its
        // own task, its value completes this wait, and a null result becomes AdBidParam.DEFAULT.
        return context.awaitCoroutine<AdBidParam> { cb ->
            context.launchTask { bidAd(param) { cb.completeWithValue(it) } }
        } ?: AdBidParam.DEFAULT
    }

    suspend fun bidAd(param: AdLoadParam, cb: (AdBidParam) -> Unit) {
        joinAndCheckChlInit()
        if (initStatus != InitStatus.Success) {
            LogUtil.error(TAG, "chl ${type.value} loadAd error, init is failure")
            cb.invokeWith(AdBidParam.DEFAULT)
            return
        }
        // Ad types not listed here get AdBidParam.DEFAULT right away.
        when (param.adType) {
            AdType.BA -> bidBanner(param, cb)
            AdType.NA -> bidNative(param, cb)
            AdType.SP -> bidSplash(param, cb)
            AdType.IS -> bidInterstitial(param, cb)
            AdType.RW -> bidRewarded(param, cb)
            AdType.RWIS -> bidRewardedInterstitial(param, cb)
            AdType.MREC -> bidMrec(param, cb)
            else -> cb.invokeWith(AdBidParam.DEFAULT)
        }
    }

    // 内部广告加载实现
    protected open fun loadBanner(param: AdLoadParam, cb: (AdUnit) -> Unit) {
        // Each load hook calls back with the shared defaultAdUnit unless a subclass overrides it
        // for the ad types its network serves.
        cb.invokeWith(defaultAdUnit)
    }

    protected open fun loadInterstitial(param: AdLoadParam, cb: (AdUnit) -> Unit) {
        cb.invokeWith(defaultAdUnit)
    }

    protected open fun loadMrec(param: AdLoadParam, cb: (AdUnit) -> Unit) {
        cb.invokeWith(defaultAdUnit)
    }

    protected open fun loadNative(param: AdLoadParam, cb: (AdUnit) -> Unit) {
        cb.invokeWith(defaultAdUnit)
    }

    protected open fun loadRewarded(param: AdLoadParam, cb: (AdUnit) -> Unit) {
        cb.invokeWith(defaultAdUnit)
    }

    protected open fun loadRewardedInterstitial(param: AdLoadParam, cb: (AdUnit) -> Unit) {
        cb.invokeWith(defaultAdUnit)
    }

    protected open fun loadSplash(param: AdLoadParam, cb: (AdUnit) -> Unit) {
        cb.invokeWith(defaultAdUnit)
    }

    /**
     * By default each ad type does not bid and answers with AdBidParam.DEFAULT. A channel overrides
     * only the types it can bid on.
     */
    protected open fun bidBanner(param: AdLoadParam, cb: (AdBidParam) -> Unit) {
        cb.invokeWith(AdBidParam.DEFAULT)
    }

    protected open fun bidInterstitial(param: AdLoadParam, cb: (AdBidParam) -> Unit) {
        cb.invokeWith(AdBidParam.DEFAULT)
    }

    protected open fun bidMrec(param: AdLoadParam, cb: (AdBidParam) -> Unit) {
        cb.invokeWith(AdBidParam.DEFAULT)
    }

    protected open fun bidNative(param: AdLoadParam, cb: (AdBidParam) -> Unit) {
        cb.invokeWith(AdBidParam.DEFAULT)
    }

    protected open fun bidRewarded(param: AdLoadParam, cb: (AdBidParam) -> Unit) {
        cb.invokeWith(AdBidParam.DEFAULT)
    }

    protected open fun bidRewardedInterstitial(param: AdLoadParam, cb: (AdBidParam) -> Unit) {
        cb.invokeWith(AdBidParam.DEFAULT)
    }

    protected open fun bidSplash(param: AdLoadParam, cb: (AdBidParam) -> Unit) {
        cb.invokeWith(AdBidParam.DEFAULT)
    }
}
