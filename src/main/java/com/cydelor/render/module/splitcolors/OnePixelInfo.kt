/*
 * Plain holder that passes a one-pixel layout, decrypt flag and source bitmap to the component as
 * a FilterCallback.
 */
package com.cydelor.render.module.splitcolors

import android.graphics.Bitmap
import android.view.ViewGroup
import com.calnonex.component.base.FilterCallback

class OnePixelInfo(
    override var onePixelView: ViewGroup?,
    override val needDecrypt: Boolean,
    override var sourceBitmap: Bitmap?
) : FilterCallback
