/*
 * Counts down the layers still taking their effect, once per finished layer. When the count
 * reaches zero or below, it posts finishHandleEffect to the edit callback on the main thread
 * through the component scope. It then clamps the count back to zero.
 */
package com.calnonex.component.staticedit.extension

import com.cydelor.common.utils.LogUtil
import com.calnonex.component.staticedit.StaticEditComponent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal fun finishTakeEffect(component: StaticEditComponent, layerId: String) {
    component.takeEffectCount--
    LogUtil.i("edit_param", "layerId $layerId takeEffectForEdit finish count = ${component.takeEffectCount}")
    if (component.takeEffectCount <= 0) {
        component.scope.launch {
            notifyFinishSaveAsync(component)
        }
        // Clamping keeps surplus finish calls from carrying a negative count into the next batch.
        component.takeEffectCount = 0
    }
}

/** Tells the screen hosting the edit that every layer has taken its effect. */
private suspend fun notifyFinishSaveAsync(component: StaticEditComponent) =
    withContext(Dispatchers.Main) { component.getEditCallback()?.finishHandleEffect() }
