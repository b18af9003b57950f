package com.calnonex.component.base.component.text

import com.calnonex.component.base.component.static_edit.icellview.ILayer

/** A text view showing the text of an AE text layer. */
interface IAeTextView {
    val aeTextLayer: ILayer?
    fun setTextContent(text: String)
}
