/*
 * Applies the bokeh at the given level and type to the split view, clears the component's
 * brush-update flag and hides the daub area.
 */
package com.calnonex.component.blur

import com.cydelor.facesegment.FaceSegmentView
import com.cydelor.facesegment.SpliteView
import kotlinx.coroutines.launch

class UpdateBlurEffectTask(
    private val splitView: SpliteView,
    private val blurLevel: Int,
    private val bokehType: FaceSegmentView.BokehType,
    private val scope: BlurComponent
) {

    suspend fun run() {
        splitView.processBokeh(blurLevel, bokehType)
        scope.isUpdateBrush = false
        splitView.showBokehDaubArea(false,false)
        // The finish notification is launched, not awaited, so run returns without waiting for the
        // callback.
        scope.componentScope.launch {
            UpdateBlurEffectFinish(scope).run()
        }
    }

}
