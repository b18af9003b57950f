/*
 * An ad unit that is failed from the start: init stores an AdUnitError built from the given code
 * and message and sets ShowFailed, using AdLoadParam.EMPTY as load parameters.
 */
package com.cydelor.plutussdk.channel.unitImpl

import com.cydelor.plutussdk.AdContext
import com.cydelor.plutussdk.channel.AdLoadParam
import com.cydelor.plutussdk.channel.AdShowParam
import com.cydelor.plutussdk.channel.AdUnit
import com.cydelor.plutussdk.common.AdUnitError

class FailedAdUnit(
    context: AdContext,
    errCode: Int,
    msg: String
) : AdUnit(context, AdLoadParam.EMPTY) {

    init {
        error = AdUnitError(errCode, msg)
        status = AdUnit.Status.ShowFailed
    }

    override fun destroy() {
    }

    /**
     * Empty, so show leaves the failed state as it is and sends no status notification.
     */
    override fun show(param: AdShowParam) {
    }
}
