package com.calnonex.component.base.component.makeup

/** Told by the makeup component when it has finished applying makeup. */
interface IMakeupCallback {
    fun finishHandleEffect()
}
