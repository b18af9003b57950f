/*
 * Exposes a SpliteInpaintView through the IInpaintComponent interface. Brush, image and mask calls
 * go straight to the view, and the component keeps two cached flags for undo and redo. initialize
 * stores the config and builds the view in a main-thread coroutine, so the forwarding calls do
 * nothing until that coroutine has run. Stroke ends, undo and redo refresh the flags from the
 * view's path queries and then notify the ComponentListener, which setListener builds as an
 * adapter over an InpaintListener.
 */
package com.lanrovo.inpaint

import android.graphics.Bitmap
import com.cydelor.common.utils.LogUtil
import com.cydelor.inpaint.InpaintView
import com.cydelor.inpaint.SpliteInpaintView
import com.calnonex.component.base.component.inpaint.ComponentListener
import com.calnonex.component.base.component.inpaint.IInpaintComponent
import com.calnonex.component.base.component.inpaint.InpaintConfig
import com.calnonex.component.base.component.inpaint.InpaintListener
import com.calnonex.component.base.component.inpaint.InpaintParams
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

class InpaintComponent : IInpaintComponent, InpaintView.ActionUpListener {

    private var config: InpaintConfig? = null
    private var inpaintView: SpliteInpaintView? = null
    private var componentListener: ComponentListener? = null
    /**
     * Mirrors hasPath(1) on the view and is refreshed after each stroke, undo and redo.
     */
    private var preSetupEnable = false
    /**
     * Mirrors hasPath(2) on the view, and canUndo and canRevert report this cached value instead
     * of asking the view.
     */
    private var canRevert = false
    private var pendingBitmap: Bitmap? = null
    private val coroutineScope = MainScope()
    //最大操作次数
    private val limit = 99


    fun setInpaintListener(inpaintListener: InpaintView.InpaintListener) {
        inpaintView?.setInpaintListener(inpaintListener)
    }

    override fun initialize(config: InpaintConfig) {
        this.config = config
        initInpaintView()
    }

    override fun clear() {
        if (pendingBitmap?.isRecycled == false) {
            pendingBitmap?.recycle()
        }
        pendingBitmap = null
        inpaintView?.release()
        inpaintView = null
        componentListener = null
        preSetupEnable = false
        canRevert = false
        config = null
    }


    override fun setImage(bitmap: Bitmap) {
        inpaintView?.setImage(bitmap)
    }

    override fun isPreSetupEnable() = preSetupEnable

    override fun canRevert() = canRevert

    override fun setComponentListener(componentListener: ComponentListener?) {
        this.componentListener = componentListener
    }

    override fun reset() {
        // The listener is read first because clear sets componentListener to null.
        val listener = componentListener
        clear()
        listener?.onReset()
    }

    override fun undo() {
        inpaintView?.let {
            // When the view has no kind-2 path nothing is undone, but the history listener below
            // is still notified.
            if (it.hasPath(2) == true) {
                it.undo()
                //撤销后是否仍可撤销
                canRevert = true

                if (!it.hasPath(2)) {
                    canRevert = false
                }
                preSetupEnable = it.hasPath(1)
            }
            componentListener?.onHistoryChanged()

        }
    }

    override fun redo() {
        inpaintView?.let {
            var index0 = it.getPathCount(0)
            var index1 = it.getPathCount(1)
            val index = index0 + index1
            var showToast = false
            // With limit 99 this holds only when the kind-0 count is exactly 98 and kind 1 has at
            // least one path. For example, counts of 98 and 1 give index 99 and 99-99+1 = 1, so
            // after this redo the redo flag is left false.
            if (index >= limit && index1 == (index - limit + 1)) {
                showToast = true
            }
            if (it.hasPath(1) == true) {
                it.redo()
                if (showToast) {
                    preSetupEnable = false
                } else {
                    preSetupEnable = true
                    //如果没有下一步路径，说明再次不可重做
                    if (!it.hasPath(1)) {
                        preSetupEnable = false
                    }
                }
                canRevert = it.hasPath(2)
            }
            componentListener?.onHistoryChanged()

        }
    }

    override fun setMaskVisible(isVisible: Boolean) {
        inpaintView?.apply {
            showMask(isVisible)
            invalidate()
        }
    }

    override fun setPaintWidth(paintWidth: Float) {
        inpaintView?.setPaintWidth(paintWidth)
    }

    override fun getSpliteView() = inpaintView

    override fun onActionUp() {
        inpaintView?.let {
            // Refreshes both flags from the view after each finished stroke, before the listener
            // is told.
            preSetupEnable = it.hasPath(1)
            LogUtil.log("isPreSetupEnable", preSetupEnable)
            canRevert = it.hasPath(2)
            componentListener?.onActionUp()
        }

    }


    private var resultCallback: ((Bitmap) -> Unit)? = null

    override fun setResultCallback(callback: ((Bitmap) -> Unit)?) {
        resultCallback = callback
    }

    /** Passes the component's events on to the editor's listener. */
    override fun setListener(listener: InpaintListener?) {
        // A null listener clears componentListener. The adapter ignores onReset, and on each
        // stroke end it passes the view's result bitmap to resultCallback when both exist.
        setComponentListener(listener?.let {
            object : ComponentListener {
                override fun conditionReady() = it.conditionReady()
                override fun onHistoryChanged() = it.onHistoryChanged()
                override fun onReset() {}
                override fun onActionUp() {
                    it.onInpaintChanged()
                    inpaintView?.getResultBitmap()?.let { result -> resultCallback?.invoke(result) }
                }
            }
        })
    }

    /**
     * The radius is doubled into a paint width, so radius 12 gives size 24, and setBrushSize does
     * the same.
     */
    override fun setConfig(params: InpaintParams) =
        initialize(InpaintConfig(params.context, params.paintColor, params.highlightColor, params.radius * 2))

    override fun setOriginalBitmap(bitmap: Bitmap) = setImage(bitmap)

    override fun setBrushSize(radius: Float) = setPaintWidth(radius * 2)

    override fun setPreviewEnabled(enabled: Boolean) = setMaskVisible(enabled)

    override fun canUndo() = canRevert

    /**
     * Asks the view directly, unlike canUndo, and gives false while no view exists.
     */
    override fun hasEdits() = inpaintView?.hasPath(2) == true

    override fun release() = clear()


    private fun initInpaintView() {
        val inpaintConfig = config ?: return
        // Setup is dispatched to the main thread and does not run inside initialize itself.
        coroutineScope.launch {
            // Drops a stale launch when clear or a later initialize has replaced the config in the
            // meantime.
            if (config !== inpaintConfig) return@launch
            // Releases the view from an earlier initialize before a new one replaces it.
            inpaintView?.release()
            // 初始化消除笔
            inpaintView = SpliteInpaintView(inpaintConfig.context)
            inpaintView?.let {
                //默认画笔不可见，涂抹时需要设置为可见
                it.setPaintVisible(false)
                it.showMask(false)
                //画笔颜色
                it.setPaintColor(inpaintConfig.paintColor)
                //笔锋颜色
                it.setMaskColor(inpaintConfig.maskColor)
                // 消除笔ActionUp监听
                it.setActionUpListener(this@InpaintComponent)
                //画笔宽度
                it.setPaintWidth(inpaintConfig.paintSize)
                // conditionReady fires only after the new view is fully configured.
                componentListener?.conditionReady()
            }
        }
    }
}
