package com.calnonex.component.staticedit.view

import kotlin.jvm.internal.Ref

/**
 * 统计已替换的图片类型 layer 数量，全部完成后触发回调
 */
internal fun layerCountCallback(
    count: Ref.IntRef, imgTypeLayerIds: List<String>,
    finishBlock: (() -> Unit)?
): () -> Unit = {
    count.element = count.element + 1
    if (count.element == imgTypeLayerIds.size) finishBlock?.invoke()
}
