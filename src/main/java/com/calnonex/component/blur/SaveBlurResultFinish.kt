package com.calnonex.component.blur

/**
 * Tells the component's blur callback, if one is set, that saving finished.
 */
class SaveBlurResultFinish(private val scope: BlurComponent) {

    suspend fun run() {
        scope.blurCallback?.onSaveResultFinish()
    }

}
