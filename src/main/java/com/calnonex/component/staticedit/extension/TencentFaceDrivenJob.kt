/*
 * Suspending function object that returns the component's bitmap for this cell view's layer,
 * leaving the given scope unused.
 */
package com.calnonex.component.staticedit.extension

import android.graphics.Bitmap
import com.calnonex.component.base.component.static_edit.IStaticCellView
import com.calnonex.component.staticedit.StaticEditComponent
import kotlinx.coroutines.CoroutineScope

/**
 * 人脸驱动job
 */
internal class TencentFaceDrivenJob(
    private val component: StaticEditComponent, private val cellView: IStaticCellView
) : suspend (CoroutineScope) -> Bitmap? {
    override suspend fun invoke(scope: CoroutineScope): Bitmap? {
        // The cell view's layerId is looked up at run time, not at construction.
        return component.getLayerP2_1BmpViaId(cellView.layerId)
    }
}
