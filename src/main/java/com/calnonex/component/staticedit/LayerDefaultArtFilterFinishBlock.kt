package com.calnonex.component.staticedit

/**
 * Callback that hands [taskUid] to [finishBlock].
 */
internal fun layerDefaultArtFilterFinishBlock(finishBlock: (String) -> Unit, taskUid: String): () -> Unit =
    { finishBlock(taskUid) }
