package com.calnonex.component.staticedit

import android.graphics.Bitmap
import com.calnonex.component.base.utils.BitmapUtils
import com.calnonex.component.staticedit.view.StaticModelCellView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Applies a finished makeup bitmap to a cell on the main thread, then runs finishBlock and
 * recycles the bitmap unless the cell keeps it as its p2Bitmap.
 */
internal class SaveMakeupResultBlock(private val cellView: StaticModelCellView,
                            private val makeupBitmap: Bitmap,
                            private val component: StaticEditComponent,
                            private val finishBlock: (() -> Unit)?) {
    suspend fun run() {
        withContext(Dispatchers.Main) {
            // Blended cells take the bitmap unchanged. Other cells get it through
            // filterFloatBitmap and also sync the background layer with p2Changed set.
            if (cellView!!.isBlend()) {
                cellView!!.p2Bitmap = makeupBitmap
            } else {
                val filterFloatBitmap = component!!.filterFloatBitmap(this@SaveMakeupResultBlock.cellView!!, makeupBitmap)
                cellView!!.p2Bitmap = filterFloatBitmap
                component!!.syncBgLayerP2(this@SaveMakeupResultBlock.cellView!!, makeupBitmap, isSync = true)
            }
        }
        withContext(Dispatchers.Main) {
            if (finishBlock != null) {
                finishBlock()
            }
            // Recycling happens only after finishBlock returns, so the callback can still read
            // makeupBitmap.
            if (cellView!!.p2Bitmap !== makeupBitmap) {
                BitmapUtils.recycle(makeupBitmap)
            }
        }
    }
}
