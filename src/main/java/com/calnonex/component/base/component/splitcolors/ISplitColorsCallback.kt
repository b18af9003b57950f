package com.calnonex.component.base.component.splitcolors

/** Told by the split-colours component when its render view is set up. */
interface ISplitColorsCallback {
    fun conditionReady()
}
