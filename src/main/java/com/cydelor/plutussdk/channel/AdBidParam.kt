/*
 * Carries a bid price and an enabled flag, copies the price into an extras map under "BidPrice" at
 * construction, and forwards values to an optional callback. DEFAULT is a shared zero-price,
 * disabled instance.
 */
package com.cydelor.plutussdk.channel

class AdBidParam(val bidPrice: Double, val enabled: Boolean = false, private val callback: ((Double) -> Unit)? = null) {
    companion object AdBidParamCompanion {
        val DEFAULT = AdBidParam(0.0)
    }
    val extras = AdParams()

    init {
        extras.put("BidPrice", bidPrice)
    }

    fun notifyCallback(v: Double) {
        callback?.invoke(v)
    }

    fun putExtra(key:String, value:Any?) {
        extras.put(key, value)
    }
}
