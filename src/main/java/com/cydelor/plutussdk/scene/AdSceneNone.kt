/*
 * A scene that is always disabled and never serves ads. It reports nothing loaded or ready,
 * answers every load with a delayed failure and every bid or show with a FailedAdUnit of code -1,
 * and its lifecycle calls do nothing.
 */
package com.cydelor.plutussdk.scene

import com.cydelor.plutussdk.AdContext
import com.cydelor.plutussdk.channel.AdShowParam
import com.cydelor.plutussdk.channel.unitImpl.FailedAdUnit
import kotlinx.coroutines.delay

class AdSceneNone(context: AdContext, id: String) : AdScene(context, id, false) {

    override fun tryLoad(force: Boolean): Boolean {
        return false
    }

    override fun isReady(): Boolean {
        return false
    }

    override fun loadAd(listener: SceneCallback?) {
        context.launchTask {
            // The failure is reported after 10 seconds and delivered on the main thread.
            delay(10000)
            context.launchOnMain {
                listener?.onResult(this@AdSceneNone,false)
            }
        }
    }

    override fun bidAd(param: AdShowParam, listener: UnitCallback?) {
        showAd("", param, listener)
    }

    override fun showAd(unitId: String, param: AdShowParam, listener: UnitCallback?) {
        context.launchOnMain {
            listener?.onUnit(this@AdSceneNone, unitId, FailedAdUnit(context, -1, "invalid scene"))
        }
    }

    override fun release() {
    }

    override fun pause() {
    }

    override fun resume() {
    }

    override fun destroy() {
    }
}
