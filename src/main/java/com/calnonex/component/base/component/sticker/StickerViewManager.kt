package com.calnonex.component.base.component.sticker

import android.view.ViewGroup
import com.calnonex.component.base.BaseComponent

/**
 * Creating a view is kept apart from attaching or replacing it, and those two take the parent
 * ViewGroup explicitly.
 */
interface StickerViewManager : BaseComponent {
    fun createStickerView(context: ViewGroup, stickerConfig: IStickerConfig): StickerView
    fun attachStickerView(parent: ViewGroup, view: StickerView)
    fun replaceStickerView(parent: ViewGroup, view: StickerView): StickerView

    /** A new sticker made from the same config, added to parent; null when the sticker has no config. */
    fun copyStickerView(parent: ViewGroup, view: StickerView): StickerView? {
        val config = view.config ?: return null
        return createStickerView(parent, config).also { attachStickerView(parent, it) }
    }

    fun removeStickerView(parent: ViewGroup, view: StickerView) {
        parent.removeView(view)
    }
}
