/*
 * Holds the host layout, the decrypt flag and the source bitmap that MultiexpComponent reads
 * through FilterCallback. The view and bitmap can be reassigned, so release can clear them, while
 * the decrypt flag stays fixed after construction.
 */
package com.cydelor.render.module.multiexp

import android.graphics.Bitmap
import android.view.ViewGroup
import com.calnonex.component.base.FilterCallback

class OnePixelConfig(
    onePixelView: ViewGroup?,
    needDecrypt: Boolean,
    sourceBitmap: Bitmap?
) : FilterCallback {
    private var mOnePixelView: ViewGroup? = onePixelView
    private var mNeedDecrypt: Boolean = needDecrypt
    private var mSourceBitmap: Bitmap? = sourceBitmap

    override val needDecrypt: Boolean
        get() = mNeedDecrypt

    override var onePixelView: ViewGroup?
        get() = mOnePixelView
        set(viewGroup) {
            mOnePixelView = viewGroup
        }

    override var sourceBitmap: Bitmap?
        get() = mSourceBitmap
        set(bitmap) {
            mSourceBitmap = bitmap
        }
}
