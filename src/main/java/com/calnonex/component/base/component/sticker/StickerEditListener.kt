package com.calnonex.component.base.component.sticker

import android.graphics.Rect

/** What the user does to a sticker on an edit screen. */
interface StickerEditListener {
    fun onBoundsChanged(rect: Rect)

    fun onCopy(sticker: StickerView)

    fun onSelect(sticker: StickerView)

    fun onDelete(sticker: StickerView)
}
