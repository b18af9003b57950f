/*
 * Colours a run of text with a colour resource at 12sp with no underline. Its onClick is empty, so
 * the span only changes how the text looks.
 */
package com.cydelor.challenge.login

import android.content.Context
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import androidx.core.content.ContextCompat
import com.facebook.FacebookSdk
import com.cydelor.common.utils.DisplayUtils

class ResourceColorSpan(private val mContext: Context,
                        private val colorResId: Int) : ClickableSpan() {
    override fun updateDrawState(ds: TextPaint) {
        super.updateDrawState(ds)
        // The colour is resolved through mContext each time the span is drawn.
        ds.color = ContextCompat.getColor(mContext,colorResId)
        ds.textSize = DisplayUtils.sp2px(FacebookSdk.getApplicationContext(),12f).toFloat()
        ds.isUnderlineText = false
    }

    override fun onClick(widget: View) {
    }
}
