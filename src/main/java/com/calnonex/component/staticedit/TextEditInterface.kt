package com.calnonex.component.staticedit

import com.calnonex.component.base.component.text.TextElement2
import com.calnonex.component.staticedit.view.StaticModelRootView

interface TextEditInterface : EditComponentBase {

    fun getRootView(): StaticModelRootView?

    /** The cells of the text layer types (text, dyText, textEdit). */
    fun getTextEditItems(): List<Any> =
        getRootView()?.getModelCells()?.filter { it.layer.type in listOf("text", "dyText", "textEdit") } ?: emptyList()

    fun getTextParam(layerId: String): TextElement2? = getCellViewViaLayerId(layerId) as? TextElement2
}
