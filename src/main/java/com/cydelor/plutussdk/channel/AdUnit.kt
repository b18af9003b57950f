/*
 * Base class for one loaded ad from any channel; it copies its identity, revenue and floor price
 * from the load parameters at construction. Subclasses implement show and destroy, set status and
 * error, and call notifyStatusChanged to log the change and pass it to the listener. The
 * availability, expiry, readiness and reward checks all rest on the status and creation time kept
 * here.
 */
package com.cydelor.plutussdk.channel

import com.cydelor.common.utils.LogUtil
import com.cydelor.plutussdk.AdContext
import com.cydelor.plutussdk.common.AdChannelType
import com.cydelor.plutussdk.common.AdUnitError
import com.cydelor.plutussdk.common.AdType
import com.cydelor.plutussdk.common.AdTypeUtils

/**
 * 广告单元，将各渠道的广告抽象成广告单元
 */
abstract class AdUnit(val context: AdContext, val param: AdLoadParam) {
    companion object AdUnitCompanion

    enum class Status(val value: String) {
        None(""),
        Idle("idle"),      //空闲状态
        Clicked("click"),  //点击
        Shown("shown"),    //被展示
        ShowFailed("showFailed"),//展示失败
        RewardStart("rewardStart"),//激励广告播放
        RewardEnd("rewardEnd"),//激励广告播放完毕
        Rewarded("rewarded"),//奖励完成
        Closed("closed"),  //关闭
        Destroyed("destroyed"), //销毁
    }

    fun interface StatusListener {
        fun onStatusChanged(adUnit: AdUnit, status: Status)
    }

    /**
     * Taken when the object is built, so expiry counts from creation, not from load or show.
     */
    private val createTime: Long = System.currentTimeMillis()
    val channelType: AdChannelType = param.chlType
    open val subChannelName: String? = null //具体的广告名称
    val adType: AdType = param.adType
    val realAdType: AdType = param.realAdType
    val adUnitId: String = param.adUnitId //广告单元Id
    open val revenue: Double = param.ecpm
    /**
     * Read once at construction, so a later withFloorPrice on the same param is not reflected
     * unless a subclass overrides this.
     */
    open val floorPrice = param.floorPrice
    var statusListener: StatusListener? = null

    private val ready = true //默认广告是准备好的

    //属性
    var error: AdUnitError? = null
        protected set

    /**
     * Starts at Idle, and only subclasses can change it. Listeners hear of a change only when
     * notifyStatusChanged is called afterwards.
     */
    var status: Status = Status.Idle
        protected set

    protected val peekStatus: Status
        get() = status

    protected val errorInternal: AdUnitError?
        get() = error

    open val expireTime: Long
        get() = context.sdkConfig.unitExpireTime

    /**
     * Revenue divided by 1000; for example, revenue 2.5 gives 0.0025.
     */
    val revenueSeconds: Double
        get() = revenue / 1000.0

    private var rewarded = false //是否已经奖励过

    //选填方法
    open fun onPrepare() {}
    open fun onVisibilityChanged(visible: Boolean) {}
    open fun onEcpmChanged(ecpm: Double) {}

    abstract fun destroy()
    // The channel loads the ad before it makes the unit, so loading a unit again does nothing.
    open fun load() {}
    abstract fun show(showParam: AdShowParam)

    open fun getExtra(key: String): Any? {
        // Only the "Error" key is answered here; subclasses override to add their own keys.
        return when (key) {
            "Error" -> error
            else -> {}
        }
    }

    /**
     * 广告状态是否有效，而不是它实际是否有效
     */
    fun isAvailable(): Boolean {
        val status = status
        return status != Status.ShowFailed && status != Status.Closed && status != Status.Destroyed
    }

    override fun toString(): String {
        return "AdUnit(slotId=${param.slotId}" +
                ",chlType=${channelType.value}" +
                ",subChlName=${subChannelName}" +
                ",adType=${adType.value}" +
                ",realAdType=${param.realAdType.value}" +
                ",loadType=${param.loadType}" +
                ",revenue=${revenue}" +
                ",floorPrice=${floorPrice}" +
                ",ecpm=${param.ecpm}" +
                ",adUnitId=${adUnitId})"
    }

    //是否销毁
    fun isDestroyed(): Boolean {
        return status == Status.Destroyed
    }

    //是否据创建超时了有效期
    fun isExpired(): Boolean {
        // For example, with expireTime 1800000 a unit created at 1000 counts as expired from
        // 1801000 on, because the check includes equality.
        return System.currentTimeMillis() - createTime >= expireTime
    }

    open fun isReady(): Boolean {
        return ready
    }

    //是否已经奖励过
    fun isRewarded(): Boolean {
        return rewarded
    }

    //是否可用
    fun isUsable(): Boolean {
        // Usable means not in ShowFailed, Closed or Destroyed and not past expiry; isReady is not
        // consulted.
        return isAvailable() && !isExpired()
    }

    fun notifyStatusChanged() {
        LogUtil.log("[Plutus]AdUnit", "[ShowAd] ${adType.value}-${channelType.value}-${subChannelName} statusChanged: ${status.value}")
        // The flag latches only for rewarded ad types and is never cleared, so isRewarded stays
        // true through later Closed or Destroyed statuses.
        if (AdTypeUtils.isRewardedType(adType) && status == Status.Rewarded) rewarded = true
        statusListener?.onStatusChanged(this, status)
    }
}
