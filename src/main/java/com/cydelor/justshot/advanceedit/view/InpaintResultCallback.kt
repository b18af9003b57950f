package com.cydelor.justshot.advanceedit.view

import android.graphics.Bitmap
import android.view.View
import sweetsnap.lite.snapchat.R

/** A stroke was removed: the panel stops covering the brush view with the original picture. */
class InpaintResultCallback(private val panel: EditorViewInpaint) : (Bitmap) -> Unit {
    override fun invoke(result: Bitmap) {
        panel.findViewById<View>(R.id.iv_inpaint_origin)?.visibility = View.GONE
    }
}
