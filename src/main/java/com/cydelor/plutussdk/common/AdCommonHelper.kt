package com.cydelor.plutussdk.common

import android.widget.ImageView
import com.bumptech.glide.Glide

/**
 * Helpers the ad units share: loading a native ad's image into its view.
 */
class AdCommonHelper {
    fun loadImage(view: ImageView?, url: String?) {
        if (view == null || url.isNullOrEmpty()) return
        Glide.with(view.context).load(url).into(view)
    }
}
