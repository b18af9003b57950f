package com.cydelor.baseevent

/** A marketing service that needs its app id before it starts. */
interface AppIdMarketingSdk : MarketingSdk {
    fun setAppId(appId: String)
}
