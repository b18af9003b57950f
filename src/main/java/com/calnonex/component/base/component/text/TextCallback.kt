/*
 * Listener contract that a TextElement reports to: effect handling starting and finishing, a
 * readiness signal, a text element being selected, moved, deleted or added, and a changed border
 * Rect. It extends ComponentBase, so any implementer must satisfy that interface as well.
 */
package com.calnonex.component.base.component.text

import android.graphics.Rect
import com.calnonex.component.base.ComponentBase

interface TextCallback : ComponentBase {
    fun startHandleEffect()

    fun finishHandleEffect()

    fun conditionReady()


    fun onTextSelected(view: TextElement)

    fun onTextMoved(view: TextElement)

    /**
     * TextView 删除时回调
     */
    fun onTextDeleted(view: TextElement)
    /**
     * 新添加textView
     */
    fun onTextAdded(view: TextElement)

    fun onBorderRectChanged(rect: Rect)

}
