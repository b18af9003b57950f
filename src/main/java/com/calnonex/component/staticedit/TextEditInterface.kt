package com.calnonex.component.staticedit

import android.graphics.Point
import com.calnonex.component.base.component.static_edit.ComposeBean
import com.calnonex.component.base.component.static_edit.IStaticEditConfig
import com.calnonex.component.base.component.text.IDynamicTextConfig
import com.calnonex.component.base.component.text.TextElement
import com.calnonex.component.staticedit.bean.Layer
import com.calnonex.component.staticedit.bean.Layout
import com.calnonex.component.staticedit.view.StaticModelRootView

interface TextEditInterface : EditComponentBase {

    fun getRootView(): StaticModelRootView?

    /** The cells of the text layer types (text, dyText, textEdit). */
    fun getTextEditItems(): List<Any> =
        getRootView()?.getModelCells()?.filter { it.layer.type in listOf("text", "dyText", "textEdit") } ?: emptyList()

    fun getTextParam(layerId: String): TextElement? = getCellViewViaLayerId(layerId) as? TextElement

    /** Gives the dynamic text layer a new config. */
    fun setTextConfig(layerId: String, config: IDynamicTextConfig)

    /** The new config takes the old one's layer; the callback tells whether there was one to replace. */
    fun updateDynamicText(
        oldConfig: IDynamicTextConfig?,
        newConfig: IDynamicTextConfig?,
        path2Callback: ((state: Boolean) -> Unit)?,
    ) {
        val layerId = oldConfig?.layerId
        if (layerId == null || newConfig == null) {
            path2Callback?.invoke(false)
            return
        }
        newConfig.layerId = layerId
        setTextConfig(layerId, newConfig)
        path2Callback?.invoke(true)
    }

    /**
     * The compose description sizes the canvas when the layout gives none, and text layers without
     * a time of their own run the whole composition from its start.
     */
    fun applyComposeBean(
        bean: ComposeBean,
        config: IStaticEditConfig,
        layout: Layout,
        texts: MutableList<Layer>,
    ) {
        if (layout.canvasSize.x <= 0 || layout.canvasSize.y <= 0) layout.canvasSize = Point(bean.width, bean.height)
        texts.filter { it.duration <= 0L }.forEach {
            it.start = bean.lifetime
            it.duration = bean.duration
        }
        layout.rootPath = config.rootPath
    }
}
