package com.calnonex.component.base.component.segment

/** Steps of the segment view that the screen around it follows. */
interface SegmentListener {
    fun prepare()
    fun conditionReady()
    fun startHandleEffect()
    fun finishHandleEffect()
    fun release()
}
