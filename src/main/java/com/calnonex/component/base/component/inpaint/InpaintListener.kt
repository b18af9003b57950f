package com.calnonex.component.base.component.inpaint

import com.calnonex.component.base.ComponentBase

/** Steps of the inpaint component: ready, working, and changes of the edit history. */
interface InpaintListener : ComponentBase {
    fun conditionReady()

    fun startHandleEffect()

    fun finishHandleEffect()

    /** Undo or redo changed what can be undone. */
    fun onHistoryChanged()

    /** A new stroke was removed from the picture. */
    fun onInpaintChanged()

    fun onInpaintCancel()
}
