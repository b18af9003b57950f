/*
 * Defines the abstract contract for an ad scene: an id, its AdContext and an enabled flag, plus
 * the load, bid, show and lifecycle operations that subclasses implement. Load results are
 * reported through SceneCallback, and each ad unit a scene delivers is handed back through
 * UnitCallback.
 */
package com.cydelor.plutussdk.scene

import com.cydelor.plutussdk.AdContext
import com.cydelor.plutussdk.channel.AdShowParam
import com.cydelor.plutussdk.channel.AdUnit
import com.cydelor.plutussdk.common.AdType

abstract class AdScene {

    val id: String
    val context: AdContext
    val isEnabled: Boolean

    /**
     * Because the constructor is internal, only classes in this module can subclass AdScene, and
     * the id, context and flag are fixed once built.
     */
    internal constructor(context: AdContext, id: String, isEnabled: Boolean) {
        this.id = id
        this.context = context
        this.isEnabled = isEnabled
        val type = AdType.NONE
    }

    abstract fun tryLoad(forceToFill: Boolean): Boolean
    abstract fun isReady(): Boolean
    abstract fun loadAd(callback: SceneCallback? = null)
    abstract fun bidAd(showParams: AdShowParam, callback: UnitCallback?)
    abstract fun showAd(id: String, showParams: AdShowParam = AdShowParam(), callback: UnitCallback? = null)

    abstract fun pause()

    abstract fun resume()

    abstract fun destroy()

    abstract fun release()

    fun interface SceneCallback {
        fun onResult(scene: AdScene,  success: Boolean)
    }

    fun interface UnitCallback {
        fun onUnit(scene: AdScene, id: String, ad: AdUnit)
    }
}
