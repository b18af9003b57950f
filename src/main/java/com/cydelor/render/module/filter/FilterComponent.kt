/*
 * Runs image filters through an EditRenderView that is built inside a host ViewGroup taken from
 * the config. init or setConfig installs that config, and setupRenderView creates the view,
 * registers one FilterParam with the engine and waits for onPrepared to set renderReady.
 * handleFilterWithoutUI filters a single bitmap and retries every 50 ms until the view is ready.
 * filterBitmaps renders a list in order and posts all results to the callback at once. reset and
 * destroy undo the setup.
 */
package com.cydelor.render.module.filter

import android.graphics.Bitmap
import android.view.ViewGroup
import com.cydelor.common.utils.LogUtil
import com.cydelor.mediabridgelib.bean.Filter
import com.cydelor.render.param.FilterParam
import com.calnonex.component.base.FilterCallback
import com.calnonex.component.base.ComponentBase
import com.calnonex.component.base.component.filter.FilterComponentCallback
import com.calnonex.component.base.component.filter.IFilterComponent
import com.calnonex.component.base.edit.EditRenderView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class FilterComponent : IFilterComponent {

    private var scope: CoroutineScope = MainScope()

    private var editRenderView: EditRenderView? = null
    private var callback: FilterComponentCallback? = null
    /**
     * Only an exact true means ready: onPrepared sets it, while a new view or reset clears it.
     */
    private var renderReady: Boolean? = false
    /**
     * Handle returned by addParam; getParam and updateParam must use it to reach the same
     * FilterParam.
     */
    private var textureId: Int = 0
    private var renderParam: FilterParam? = null
    private var config: FilterCallback? = null

    override fun setConfig(config: FilterCallback?) {
        // Empties and detaches the old host view first, so a previous render view does not stay in
        // the layout.
        this.config?.onePixelView?.removeAllViews()
        this.config?.onePixelView=null
        this.config=null
        this.config = config
        setupRenderView()
    }


    private fun setupRenderView(){
        config?.run {
            if(onePixelView!=null){
                editRenderView = null
                renderReady = false
                // A fresh view is made on each setup; without a host view the previous
                // editRenderView is kept and only gets a new prepared callback.
                editRenderView = EditRenderView(onePixelView!!.context)
                editRenderView?.setRenderSrcType(3)
                val layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
                onePixelView?.addView(editRenderView, layoutParams)
                initRenderParam()
            }
            editRenderView?.setEditRenderPreparedCallback(object : EditRenderView.RenderPreparedCallback {
                override fun onPrepared() {
                    renderReady = true
                }

                override fun onSizeChanged(width: Int, height: Int) {
                }
            })
            // Fires even when no host view was present and no render view was created.
            callback?.conditionReady()
        }
    }


    private fun initRenderParam() {
        editRenderView?.run {
            getEngine()?.apply {
                // Registers the filter param once per render view; the returned id is kept for
                // every later parameter update.
                textureId = addParam(4096, 0)
                renderParam = getParam(textureId) as FilterParam?
                renderParam?.run {
                    config?.run {
                        // Copies the config's needDecrypt into the param's isEncrypt.
                        renderParam?.isEncrypt = needDecrypt
                    }
                }
            }
        }
    }


    override fun handleFilterWithoutUI(
        needRotate: Boolean,
        filter: Filter,
        sourceBitmap: Bitmap,
        beauty: Float,
        finishBlock: ((Bitmap?) -> Unit)
    ) {
        // With no render view, nothing runs and finishBlock is never called.
        editRenderView?.apply {
            if (renderReady == true) {
                // A recycled source gives null at once, on the caller's thread.
                if (!sourceBitmap.isRecycled) {
                    LogUtil.log("handleFilterWithoutUI", "doFilter")
                    // The renderer gets a mutable ARGB_8888 copy, never sourceBitmap itself.
                    val dstBitmap = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true)
                    editRenderView?.setSrcBitmap(dstBitmap)
                    callback?.startHandleEffect()
                    renderParam?.apply {
                        resPath = filter.path
                    }
                    renderParam?.apply {
                        // Marks the resource as changed before updateParam pushes the param to the
                        // engine.
                        isResUpdate = true
                    }
                    editRenderView?.apply {
                        getEngine()?.updateParam(textureId)
                    }
                    requestRender()
                    requestRenderWithBlock {
                        editRenderView!!.getEngine().renderFrame()
                        val bmp = editRenderView!!.getEngine().getResultBitmap()
                        // Renders and reads back inside the block, then hands the bitmap to
                        // finishBlock through the MainScope.
                        scope.launch {
                            finishBlock(bmp)
                        }
                    }

                } else {
                    finishBlock.invoke(null)
                }
            } else {
                LogUtil.log("handleFilterWithoutUI", "waitting")
                // 渲染视图未就绪，50ms后重试
                editRenderView?.postDelayed({
                    handleFilterWithoutUI(
                        needRotate,
                        filter,
                        sourceBitmap,
                        beauty,
                        finishBlock
                    )
                }, 50)
            }
        }
    }

    /**
     * With bool true, each bitmap is rendered and read back and the results are posted to
     * onFilterResult. With false, each bitmap is only pushed to the engine, and finishHandleEffect
     * follows with no results.
     */
    fun setSourceData(bitmapList: List<Bitmap>, resList: Any?, beauty: Float, bool: Boolean) {
        LogUtil.log(
            "edit_param",
            "Being filter for ${bitmapList.size} bmps"
        )
        val resultBmps = mutableListOf<Bitmap>()
        // An empty list or a null resList skips rendering and ends with finishHandleEffect.
        if (bitmapList.isNotEmpty() && resList != null) {
            callback?.startHandleEffect()
            var count = 0
            if (bool) {
                val renderBitmaps: (List<Bitmap>) -> Unit = {
                    val renderEachBitmap: (Bitmap) -> Unit =

                        { mapBmp ->
                            editRenderView?.setSrcBitmap(mapBmp)
                            renderParam?.apply {
                                // A resList that is not a Filter leaves resPath null.
                                resPath = (resList as? Filter)?.path
                            }
                            renderParam?.apply {
                                isResUpdate = true
                            }
                            renderParam?.run {
                                this.strength = beauty
                            }
                            editRenderView?.apply {
                                getEngine()?.updateParam(textureId)
                                requestRender()
                            }
                            LogUtil.log(
                                "Filter handler",
                                "requestRender1"
                            )

                            editRenderView!!.getEngine().renderFrame()
                            val bmp = editRenderView!!.getEngine().getResultBitmap()
                            resultBmps.add(bmp)
                            LogUtil.log(
                                "Filter handler",
                                "requestRender2"
                            )
                            if (++count == bitmapList.size) {
                                scope.launch {
                                    withContext(Dispatchers.Main) {
                                        // Delivery is queued on the view's message queue. If
                                        // editRenderView is null by then, onFilterResult is not
                                        // called.
                                        editRenderView?.post {
                                            callback?.onFilterResult(
                                                resultBmps
                                            )
                                        }

                                    }
                                }
                            }
                        }
                    it.forEach(renderEachBitmap)
                }
                editRenderView?.run {
                    // All bitmaps render one after another inside a single block, so every
                    // readback follows its own setSrcBitmap and updateParam.
                    requestRenderWithBlock { renderBitmaps(bitmapList) }
                }
            } else {
                // Requests renders without reading results back, and reports finish as soon as the
                // loop ends.
                bitmapList.forEach { mbp ->
                    editRenderView?.setSrcBitmap(mbp)
                    renderParam?.apply {
                        resPath = (resList as? Filter)?.path
                    }
                    renderParam?.apply {
                        isResUpdate = true
                    }
                    renderParam?.run {
                        this.strength = beauty
                    }
                    editRenderView?.apply {
                        getEngine()?.updateParam(textureId)
                        requestRender()
                    }
                    LogUtil.log(
                        "Filter handler",
                        "requestRender1"
                    )
                }
                callback?.finishHandleEffect()
            }
        } else {
            callback?.finishHandleEffect()
        }
    }


    override fun init(onePixelLayout: ViewGroup, needDecrypt: Boolean) {
        // Tears down any existing render view before building the new config and view.
        destroyRender()
        config?.onePixelView?.removeAllViews()
        config = FilterConfig(onePixelLayout, needDecrypt)
        setupRenderView()
    }

    override fun destroyRender() {
        // Only calls onDestroy; the reference stays until reset clears it.
        editRenderView?.onDestroy()
    }

    override fun reset() {
        renderReady = false
        callback = null
        // Once this is null, handleFilterWithoutUI and setSourceData do nothing until setup runs
        // again.
        editRenderView = null
        config?.run {
            onePixelView?.removeAllViews()
            onePixelView=null
        }
        config=null
    }

    override fun destroy() {
        onPause()
        destroyRender()
        // Must come before reset, because reset sets callback to null.
        callback?.release()
        reset()
    }

    override fun onPause() {
        editRenderView?.let {
            it.onPause()
        }
    }

    override fun setCallback(callback: ComponentBase?) {
        // Any other callback type leaves callback null.
        this.callback = callback as? FilterComponentCallback
    }

    override fun filterBitmaps(bitmapList: List<Bitmap>, resList: Any?, beauty: Float) {
        // Always takes the path that reads back and returns results.
        setSourceData(bitmapList, resList, beauty, true)
    }


}
