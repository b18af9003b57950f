/*
 * Gives every TextCallback method an empty body, so a subclass of this open class overrides only
 * the events it cares about and the rest do nothing. Members that come from ComponentBase are not
 * overridden here and keep whatever that interface defines for them.
 */
package com.calnonex.component.base.component.text

import android.graphics.Rect

open class TextCallbackAdapter : TextCallback {
    override fun startHandleEffect() {
    }

    override fun finishHandleEffect() {
    }

    override fun conditionReady() {
    }

    override fun onTextSelected(view: TextElement) {
    }

    override fun onTextMoved(view: TextElement) {
    }

    override fun onTextDeleted(view: TextElement) {
    }

    override fun onTextAdded(view: TextElement) {
    }

    override fun onBorderRectChanged(rect: Rect) {
    }
}
