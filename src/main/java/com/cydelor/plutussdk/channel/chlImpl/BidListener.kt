/*
 * Turns a Mintegral bid response into an AdBidParam for onResult. A null response, a failed bid or
 * a price below the floor all yield AdBidParam.DEFAULT. An accepted bid carries its price, a true
 * flag and the raw response under "BidResponse". It also carries a callback that sends a loss
 * notice when invoked.
 */
package com.cydelor.plutussdk.channel.chlImpl

import com.mbridge.msdk.mbbid.out.BidListennning
import com.mbridge.msdk.mbbid.out.BidLossCode
import com.mbridge.msdk.mbbid.out.BidResponsed
import com.cydelor.common.utils.LogUtil
import com.cydelor.plutussdk.channel.AdBidParam
import com.cydelor.plutussdk.channel.AdLoadParam
import com.cydelor.plutussdk.channel.invokeWith

class BidListener(
    private val onResult: (AdBidParam) -> Unit,
    private val param: AdLoadParam,
    private val mintegral: AdChlMintegral
) : BidListennning {
    override fun onSuccessed(response: BidResponsed?) {
        if (response == null) {
            onResult.invokeWith(AdBidParam.DEFAULT)
            return
        }

        // A missing or non-numeric price becomes 0.0. Against a floor of 0.5 that bid is rejected,
        // while a price of "1.2" passes.
        val price = response.price?.toDoubleOrNull() ?: 0.0

        if (price < param.floorPrice) {
            response.sendLossNotice(mintegral.ctx.context, BidLossCode.bidPriceNotHighest())
            LogUtil.e(
                "[Plutus]AdChlMintegral",
                "bidAd ${param.adType.value} error: price $price < floorPrice ${param.floorPrice}"
            )
            onResult.invokeWith(AdBidParam.DEFAULT)
            return
        }

        val adInfo = AdBidParam(price, true) {
            response.sendLossNotice(mintegral.ctx.context, BidLossCode.bidPriceNotHighest())
        }

        adInfo.putExtra("BidResponse", response)
        onResult.invokeWith(adInfo)
    }

    override fun onFailed(msg: String?) {
        LogUtil.e("[Plutus]AdChlMintegral", "bidAd ${param.adType.value} error: $msg")
        onResult.invokeWith(AdBidParam.DEFAULT)
    }
}
