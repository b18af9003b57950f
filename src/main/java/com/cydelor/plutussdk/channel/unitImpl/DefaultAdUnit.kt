package com.cydelor.plutussdk.channel.unitImpl

import com.cydelor.plutussdk.AdContext
import com.cydelor.plutussdk.channel.AdLoadParam
import com.cydelor.plutussdk.channel.AdShowParam
import com.cydelor.plutussdk.channel.AdUnit

/**
 * The unit a channel answers with when nothing was loaded (init failed, unsupported type, no
 * result). It is never ready; load and show do nothing.
 */
class DefaultAdUnit(context: AdContext) : AdUnit(context, AdLoadParam.EMPTY) {

    override fun isReady(): Boolean = false

    override fun destroy() {
    }

    override fun show(showParam: AdShowParam) {
    }
}
