/*
 * Builds a new VideoProvider on every request, passing on the stored context and sync-decode flag;
 * the texture index is ignored, so each index gets its own independent provider.
 */
package com.calnonex.component.base.provider

import android.content.Context
import com.cydelor.render.provider.IProviderCallback
import com.cydelor.render.provider.IVideoProvider

class VideoProviderFactory(
    private val context: Context,
    private val syncDecode: Boolean
) : IProviderCallback {

    override fun createVideoProvider(texIndex: Int): IVideoProvider {
        return VideoProvider(context, syncDecode)
    }
}
