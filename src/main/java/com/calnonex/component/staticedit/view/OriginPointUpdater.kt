/*
 * Text callback that, once its condition is ready, positions a DynamicTextView and then registers
 * itself with that view. Layers with constraints get an origin point computed from the text config
 * and the edit view's width and height. Layers without constraints just have the view's layout
 * resized. A redraw of the root view is posted afterwards.
 */
package com.calnonex.component.staticedit.view

import com.calnonex.component.base.utils.BitmapLoader
import android.graphics.Point
import com.calnonex.component.base.component.static_edit.IStaticEditConfig
import com.calnonex.component.base.component.text.IDynamicTextConfig
import com.calnonex.component.base.component.text.TextCallbackAdapter
import com.calnonex.component.staticedit.bean.Layer
import com.calnonex.text.component.widget.DynamicTextView

/**
 * 设置 OriginPoint 并注册文本回调
 */
internal class OriginPointUpdater(
    private val layer: Layer,
    private val config: IDynamicTextConfig,
    private val editConfig: IStaticEditConfig,
    private val view: DynamicTextView,
    private val rootView: StaticModelRootView
) : TextCallbackAdapter() {

    override fun conditionReady() {
        super.conditionReady()
        if (!layer.isConstraintsIsEmpty()) {
            val originPoint: Point = BitmapLoader.calculateOriginPoint(
                config,
                editConfig.getViewWith().toInt(),
                editConfig.getViewHeight().toInt()
            )
            view.setOriginPoint(originPoint)
        } else {
            view.updateLayoutSize()
        }
        view.addTextCallback(this)
        // postInvalidate lets the redraw be requested from a non-UI thread.
        rootView.postInvalidate()
    }
}
