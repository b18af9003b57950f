package com.calnonex.component.base.empty_component

import android.view.ViewGroup
import android.widget.FrameLayout
import com.calnonex.component.base.component.sticker.IStickerConfig
import com.calnonex.component.base.component.sticker.StickerView
import com.calnonex.component.base.component.sticker.StickerViewManager

/**
 * The factory's sticker component while no sticker module is registered: it shows each sticker's
 * picture where its config places it, without animation.
 */
class EmptyStickerComponent : StickerViewManager {
    override fun createStickerView(context: ViewGroup, stickerConfig: IStickerConfig): StickerView {
        val view = StickerView(context.context, stickerConfig)
        context.addView(view, layoutFor(context, stickerConfig))
        return view
    }

    override fun attachStickerView(parent: ViewGroup, view: StickerView) {
        (view.parent as? ViewGroup)?.removeView(view)
        val config = view.config
        if (config == null) parent.addView(view) else parent.addView(view, layoutFor(parent, config))
    }

    override fun replaceStickerView(parent: ViewGroup, view: StickerView): StickerView {
        val index = parent.indexOfChild(view)
        val copy = StickerView(parent.context, view.config)
        copy.editable = view.editable
        if (index >= 0) {
            parent.removeViewAt(index)
            parent.addView(copy, index, view.layoutParams)
        } else {
            attachStickerView(parent, copy)
        }
        return copy
    }

    private fun layoutFor(parent: ViewGroup, config: IStickerConfig): FrameLayout.LayoutParams {
        val size = (parent.width * config.widthRatio).toInt().coerceAtLeast(1)
        return FrameLayout.LayoutParams(size, size).apply {
            leftMargin = (parent.width * config.centerX).toInt() - size / 2
            topMargin = (parent.height * config.centerY).toInt() - size / 2
        }
    }
}
