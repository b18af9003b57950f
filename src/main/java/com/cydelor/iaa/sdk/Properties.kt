package com.cydelor.iaa.sdk

import com.cydelor.iaa.sdk.common.PreferenceCounter

/**
 * The press counters: template video presses, edit resource uses and preview resource clicks.
 */
internal object Properties {
    private val video by lazy(MakeVideoCounterInitializer)
    private val editRes by lazy(EditCounterInitializer)
    private val preview by lazy(PreviewCounterInitializer)

    fun videoConfig(): PreferenceCounter = video
    fun editResConfig(): PreferenceCounter = editRes
    fun previewConfig(): PreferenceCounter = preview
}
