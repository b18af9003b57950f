/*
 * Contract for a single text item that is also a ComponentCallback. It exposes its
 * IDynamicTextConfig and a border Rect that may be null. Setters control the border's look, touch
 * handling, rotation, scaling, a FloatArray matrix and visibility. Editing state is driven by
 * startEdit, stopEdit and isTextEditing, and listeners attach through setOnTextCallback or
 * addTextCallback.
 */
package com.calnonex.component.base.component.text

import android.graphics.Rect
import com.calnonex.component.base.component.ComponentCallback

interface TextElement : ComponentCallback {

    val borderRectOnScreen: Rect?

    val staticElement: IDynamicTextConfig

    fun setBorderColor(color: Int)

    fun setBorderIcon(icon: Int, width: Int, height: Int, padding: Int)

    fun setBorderWidth(width: Int)

    fun setBorderVisible(visible: Boolean)

    fun setConfig(config: IDynamicTextConfig)

    fun setHandleTouch(handleTouch: Boolean)

    fun setInEdit(inEdit: Boolean)

    fun setOnTextCallback(callback: TextCallback?)

    fun setRotatable(rotatable: Boolean)

    fun setScalable(scalable: Boolean)

    fun setTextMatrix(matrix: FloatArray)

    fun setTextVisible(visible: Boolean)

    fun stopEdit()

    fun startEdit()

    fun release()

    fun clearSelection()

    /**
     * A default value on an interface method carries over to every override, and Kotlin does not
     * let an override redeclare it, so any call that omits the argument passes false.
     */
    fun exportConfig(exportBase64: Boolean = false): IDynamicTextConfig

    fun isTextEditing(): Boolean

    fun setTextSelected(event: Boolean)

    fun addTextCallback(textCallback: TextCallback?)

}
