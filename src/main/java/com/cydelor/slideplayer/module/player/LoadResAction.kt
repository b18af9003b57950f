/*
 * Loads a slide resource into the player's view and stores the path, name and encryption flag on
 * the player. It then preloads video segments and pauses. Any exception is printed and swallowed.
 */
package com.cydelor.slideplayer.module.player

class LoadResAction(
    private val slidePlayer: PlayerManager,
    private val resPath: String,
    private val fileName: String,
    private val encrypt: Boolean) : () -> Unit {

    override fun invoke() {
        try {
            slidePlayer.slideView?.loadRes(resPath, fileName, encrypt)
            slidePlayer.resourceDir = resPath
            slidePlayer.cacheDir = fileName
            slidePlayer.encrypt = encrypt

            VideoSegmentManager.getInstance(slidePlayer.context).preload()
            slidePlayer.pause()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
