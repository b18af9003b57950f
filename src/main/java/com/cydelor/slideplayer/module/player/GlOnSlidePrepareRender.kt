/*
 * Forwards the prepare-render time to the player state, if present.
 */
package com.cydelor.slideplayer.module.player

internal suspend fun glOnSlidePrepareRender(slidePlayer: PlayerManager, timeMS: Long) {
    slidePlayer.playerState?.onPrepareRender(timeMS)
}
