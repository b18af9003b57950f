/*
 * Runs a split-colors effect on a bitmap with no visible UI, using an EditRenderView placed inside
 * a layout supplied by the caller. applyToView or setFilterCallback must be called first. Either
 * one clears the old host, builds a fresh render view, creates the effect, keeps its parameter
 * object and then signals conditionReady. handleSplitColorsWithoutUI then gives the view a copy of
 * the bitmap and sends the filter path, intensity and each extra parameter through that parameter
 * object. It asks for a render and reads the engine's result 100 ms later, passing it to
 * finishBlock on the main dispatcher.
 */
package com.cydelor.render.module.splitcolors

import android.graphics.Bitmap
import android.view.ViewGroup
import com.cydelor.mediabridgelib.bean.Filter
import com.cydelor.render.param.ParamSplitColors
import com.calnonex.component.base.FilterCallback
import com.calnonex.component.base.component.splitcolors.ISplitColorsCallback
import com.calnonex.component.base.component.splitcolors.ISplitColorsComponent
import com.calnonex.component.base.edit.EditRenderView
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

class SplitColorsComponent : ISplitColorsComponent {

  /**
   * Supplies the layout that holds the render view, the encryption flag and the first bitmap; it
   * is replaced on each setFilterCallback.
   */
  private var renderHost: FilterCallback? = null
  private var conditionListener: ISplitColorsCallback? = null
  private var renderView: EditRenderView? = null

  /**
   * Handle returned by createEffect; every updateEffectParam call passes it so all changes reach
   * the same effect.
   */
  private var textureId: Int = 0
  private val waitingTasks = mutableListOf<Any>()
  /**
   * Parameter object for that handle; its fields are set and then sent with
   * updateEffectParam(textureId).
   */
  private var filterParams: ParamSplitColors? = null
  /**
   * MainScope, so finishBlock always runs on the main dispatcher.
   */
  private val scope = MainScope()

  /**
   * Schedule completion callback
   */
  private fun scheduleFinish(finishBlock: (Bitmap) -> Unit) {
    // Throws if no render view was set up; the result is read through the view's queueEvent, not
    // on the caller's thread.
    renderView!!.queueEvent {
      deliverBitmap(finishBlock)
    }
  }

  /**
   * Deliver processed bitmap to caller
   */
  private fun deliverBitmap(finishBlock: (Bitmap) -> Unit) {
    val bitmap = renderView!!.engine.resultBitmap
    // resultBitmap is read where deliverBitmap runs; only the callback moves to the main
    // dispatcher.
    scope.launch {
      finishBlock(bitmap)
    }
  }

  private fun setupRenderView() {
    val filterCallback = renderHost
    // With no host or no layout, no view is built, but conditionReady is still signalled below.
    if (filterCallback != null && filterCallback.onePixelView != null) {
      // Any earlier render view is destroyed before a new one replaces it.
      renderView?.onDestroy()
      renderView = null
      val context = filterCallback.onePixelView?.context
      renderView = EditRenderView(context!!)
      // Index 0 puts the render view under the layout's other children, sized to fill the layout.
      renderHost?.onePixelView?.addView(
          renderView,
          0,
          ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
      )
      // Must come after renderView is assigned, since configureEngine reads it.
      configureEngine()
      filterCallback.sourceBitmap?.let { renderView?.setSrcBitmap(it) }
    }
    conditionListener?.conditionReady()
  }

  private fun configureEngine() {
    renderView?.let { view ->
      textureId = view.engine.createEffect(4096, 0)
      filterParams = view.engine.getEffectParam(textureId) as ParamSplitColors?
      renderHost?.let { host -> filterParams?.isEncrypt = host.needDecrypt }
      view.engine.commitEffects()
    }
  }

  override fun setFilterCallback(host: FilterCallback?) {
      // Empties and detaches the previous host's layout, which also removes the old render view.
      renderHost?.let {
          it.onePixelView?.removeAllViews()
          it.onePixelView = null
      }
      this.renderHost = null
      this.renderHost = host
      this.setupRenderView()
  }

  override fun onDestroy() {
      this.renderView?.onDestroy()
  }



  override fun clearListener() {
      this.conditionListener = null
  }

  override fun applyToView(
    onePixelLayout: ViewGroup,
    needDecrypt: Boolean,
    bitmap: Bitmap?
) {
  this.setFilterCallback(OnePixelInfo(onePixelLayout, needDecrypt, bitmap))
}

  override fun onPause() {
      renderView?.onPause()
  }

  override fun handleSplitColorsWithoutUI(
    filter: Filter,
    sourceBitmap: Bitmap,
    intensity: Float,
    effectParam: List<Pair<String, Any?>>,
    pair: Pair<String, Any?>?,
    finishBlock: (Bitmap) -> Unit
) {
  // Mutable ARGB_8888 copy, so the caller's bitmap is not handed to the view.
  val copiedBitmap = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true)
  renderView?.setSrcBitmap(copiedBitmap)

  // The first update loads the resource: isResUpdate is true, with path and intensity.
  filterParams?.apply {
    isResUpdate = true
    path = filter.path
    this.intensity = intensity
  }

  renderView?.engine?.updateEffectParam(textureId)

  // Each extra parameter is sent alone as a one-entry map with isResUpdate false; null values are
  // skipped. E.g. pair ("a",1) with effectParam [("b",null),("c",2)] gives three updates:
  // resource, a, c.
  if (pair != null && pair.second != null) {
    filterParams?.apply {
      params = mapOf(pair)
      isResUpdate = false
    }
    renderView?.engine?.updateEffectParam(textureId)
  }

  for (params in effectParam) {
    if (params?.second != null) {
      filterParams?.apply {
        this.params = mapOf(params)
        isResUpdate = false
      }
      renderView?.engine?.updateEffectParam(textureId)
    }
  }

  renderView?.apply {
    requestRender()
    // The result is fetched 100 ms after requestRender, through View.postDelayed on the UI thread.
    postDelayed({
      scheduleFinish(finishBlock)
    }, 100)
  }
}



}
