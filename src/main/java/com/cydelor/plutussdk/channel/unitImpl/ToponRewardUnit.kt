/*
 * Shows a Topon rewarded video by handing the top activity to the ad's onBindActivity. When no
 * activity is available, the unit becomes ShowFailed with error code 1000, logs the error and
 * calls notifyStatusChanged.
 */
package com.cydelor.plutussdk.channel.unitImpl

import com.cydelor.common.utils.LogUtil
import com.cydelor.plutussdk.AdContext
import com.cydelor.plutussdk.channel.AdLoadParam
import com.cydelor.plutussdk.channel.AdShowParam
import com.cydelor.plutussdk.channel.AdUnit
import com.cydelor.plutussdk.channel.chlImpl.AdChlTopon
import com.cydelor.plutussdk.common.AdUnitError

/**
 * 对接Topon : 激励视频广告单元
 */
class ToponRewardUnit(
    context: AdContext,
    param: AdLoadParam,
    ad: AdChlTopon.AdRewardVideo
) : AdUTopon<AdChlTopon.AdRewardVideo>(context, param, ad) {

    companion object {
        private const val TAG = "[Plutus]AdUTradplusRW"
    }

    override fun show(param: AdShowParam) {
        val activity = context.lifecycleManager.getTopActivity()
        if (activity != null) {
            // Reads the ad property directly rather than through getAd.
            ad.onBindActivity(activity)
        } else {
            // 功能性错误，activity 获取不到
            status = AdUnit.Status.ShowFailed
            error = AdUnitError(1000, "${adType.value}-${channelType.value} show failure: activity null")
            LogUtil.e(TAG, "$error")
            // Runs after status and error are set, so listeners see the failure details.
            notifyStatusChanged()
        }
    }
}
