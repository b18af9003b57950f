package com.calnonex.component.base.component.beauty

/** Told by the beauty component when it has finished a batch of pictures. */
interface BeautyCallback {
    fun finishHandleEffect()
}
