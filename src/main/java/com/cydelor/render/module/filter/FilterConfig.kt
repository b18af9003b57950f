/*
 * Gives FilterComponent.init a FilterCallback holding the host layout and decrypt flag;
 * sourceBitmap reads null and ignores writes.
 */
package com.cydelor.render.module.filter

import android.graphics.Bitmap
import android.view.ViewGroup
import com.calnonex.component.base.FilterCallback

class FilterConfig(
    override var onePixelView: ViewGroup?,
    override var needDecrypt: Boolean = true
) : FilterCallback{
    override var sourceBitmap: Bitmap?
        get() = null
        set(value) {}
}
