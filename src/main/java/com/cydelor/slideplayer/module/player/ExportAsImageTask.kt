/*
 * Saves a captured bitmap to the target path on whatever thread runs the task, then posts to the
 * player's handler to hide the export loading indicator; the companion helpers toggle that
 * indicator through the optional playerParam.
 */
package com.cydelor.slideplayer.module.player

import android.graphics.Bitmap
import com.calnonex.component.base.utils.BitmapLoader
import java.io.File

class ExportAsImageTask(
        private val targetPath: String,
        private val bitmap: Bitmap,
        private val slidePlayer: PlayerManager): () -> Unit {
    override fun invoke() {
        val file = File(targetPath)
        // A file name with no parent directory skips mkdirs entirely.
        if (!file.exists() && file.parentFile != null) {
            file.parentFile?.mkdirs()
        }
        val success = BitmapLoader.saveBitmap(bitmap, targetPath)
        // The bitmap is recycled whether or not the save succeeded, so callers must not touch it
        // after running the task.
        bitmap.recycle()
        // Only a successful save records filePath; both outcomes hide the loading indicator.
        if (success) {
            slidePlayer.filePath = targetPath
            slidePlayer.handler.post {
                hideExportLoading(
                    slidePlayer
                )
            }
        } else {
            slidePlayer.handler.post {
                hideExportLoading(
                    slidePlayer
                )
            }
        }
    }

    companion object {
        fun showExportLoading(slidePlayer: PlayerManager) {
            slidePlayer.playerParam?.showLoading(true, 0)
        }

        fun hideExportLoading(slidePlayer: PlayerManager) {
            slidePlayer.playerParam?.showLoading(false, 0)
        }
    }
}
