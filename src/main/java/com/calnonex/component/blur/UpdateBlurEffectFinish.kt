package com.calnonex.component.blur

/**
 * Tells the component's blur callback, if one is set, that effect handling finished.
 */
class UpdateBlurEffectFinish(private val scope: BlurComponent) {

    suspend fun run() {
        scope.blurCallback?.finishHandleEffect()
    }
}
