/*
 * After slide resources load, applies AE text layers, typefaces and static elements to the
 * transform component in order on the caller's context. It then switches to the main thread to
 * notify the player state.
 */
package com.cydelor.slideplayer.module.player

import com.calnonex.component.base.ComponentFactory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun onSlideLoadResReady(slidePlayer: PlayerManager) {
    val staticComponent = ComponentFactory.getInstance().staticEditComponent!!
    val aeLayers = staticComponent.getAeTextLayers()
    slidePlayer.transformComponent.applyLayers(aeLayers, slidePlayer.triggerBean)
    slidePlayer.transformComponent.setTypefaces(staticComponent.getAeTypeface())
    slidePlayer.transformComponent.applyStaticElements(slidePlayer.layers, slidePlayer.triggerBean)
    withContext(Dispatchers.Main) {
        slidePlayer.playerState?.onLoadResReady()
    }
}
