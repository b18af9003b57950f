package com.calnonex.component.base.component.text

import android.graphics.Rect
import com.calnonex.component.base.ComponentBase

/**
 * Events reported by a text element. Subclass TextCallbackAdapter to override only some of them.
 */
interface TextCallback : ComponentBase {
    fun startHandleEffect()

    fun finishHandleEffect()

    fun conditionReady()


    fun onTextSelected(view: TextElement2)

    fun onTextMoved(view: TextElement2)

    /**
     * TextView 删除时回调
     */
    fun onTextDeleted(view: TextElement2)
    /**
     * 新添加textView
     */
    fun onTextAdded(view: TextElement2)

    fun onBorderRectChanged(rect: Rect)

}
