/*
 * Keeps the user info manager's attribution channel in step with the traffic source SDK. The
 * channel is seeded once from the current attribution, then a listener stores each later,
 * different channel in lowercase and runs the caller's block.
 */
package com.cydelor.plutussdk.manager

import android.text.TextUtils
import com.lanrovo.trafficsource.ChannelAttributionBean
import com.lanrovo.trafficsource.ChannelAttributionListener
import com.lanrovo.trafficsource.TrafficSourceSdk
import com.cydelor.common.utils.LogUtil
import com.cydelor.plutussdk.AdContext

class AdTrafficSourceManager(private val context: AdContext) {

    /**
     * 监听联盟方变化
     */
    fun observeTrafficSource(block: ()-> Unit) {
        TrafficSourceSdk.Companion.apply {
            //设置初始联盟方
            getInstance().getChannelAttribution()?.channel?.let {
                // If no attribution is available yet, the channel keeps its previous value.
                context.userInfoManager.channel = it.lowercase()
            }
            // 联盟方回调
            getInstance().registerAttributionListener(object : ChannelAttributionListener {
                override fun onAttributionChanged(bean: ChannelAttributionBean?) {
                    // Callbacks with a null bean or channel are ignored.
                    bean?.channel?.let {
                        val originChannel = context.userInfoManager.channel
                        // The lowercased new value is compared against the stored lowercased value. The
                        // channel is stored lowercased and block runs only when they differ.
                        if (!TextUtils.equals(it.lowercase(), originChannel)) {
                            LogUtil.warn("[Plutus]AdTrafficSrcManager", "TrafficSource Channel changed! old: $originChannel, new: $it")
                            context.userInfoManager.channel = it.lowercase()
                            //只有联盟方有变化才会回调
                            block()
                        }
                    }
                }
            })
        }
    }
}
