/*
 * Wraps EditRenderView so readPixels reports failure instead of reading before the renderer is
 * prepared. Each constructor registers one internal prepared-callback with the base class. That
 * callback sets the flag and forwards to every listener added through the overridden setter.
 * stopRender clears the flag again.
 */
package com.cydelor.advanceditor.photoedit.view

import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
import com.lanrovo.renderlite.listener.ReadPixelsCallback
import com.lanrovo.renderlite.view.EditRenderView
import com.lanrovo.renderlite.view.RenderViewBase

open class SafeEditRenderView : EditRenderView {
    /* 防止RenderViewBase 刚new完出来就读取炸了 */
    private var prepared = false

    /**
     * Null entries are kept, but they are skipped when the prepared event is forwarded.
     */
    private val preparedCallbacks: MutableList<RenderViewBase.RenderPreparedCallback?> = arrayListOf()

    constructor(context: Context?) : super(context) {
        super.setRenderPreparedCallback {
            prepared = true
            for (callback in preparedCallbacks) {
                callback?.onRenderPrepared()
            }
        }
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        super.setRenderPreparedCallback {
            prepared = true
            for (callback in preparedCallbacks) {
                callback?.onRenderPrepared()
            }
        }
    }

    override fun release() {
        super.release()
        // 释放时清理 callback, 此时可以set新的callback
        preparedCallbacks.clear()
    }

    override fun stopRender() {
        super.stopRender()
        prepared = false
    }

    override fun readPixels(bitmap: Bitmap?, callback: ReadPixelsCallback?) {
        // Before preparation, the callback gets onComplete(false) at once on the calling thread.
        if (prepared) {
            super.readPixels(bitmap, callback)
        } else callback?.onComplete(false)
    }

    /**
     * Appends instead of replacing, so repeated calls accumulate listeners until release clears
     * them.
     */
    override fun setRenderPreparedCallback(callback: RenderViewBase.RenderPreparedCallback?) {
        preparedCallbacks.add(callback)
    }

    fun isPrepared(): Boolean = prepared
}
