/*
 * Implements TransformationComponent so that the calls supplying text elements, static elements,
 * stickers or a music config return at once and drop their arguments. No field records these
 * inputs, so repeated calls leave the component exactly as constructed, holding only the Context
 * it was given.
 */
package com.calnonex.component.base.empty_component

import android.content.Context
import com.cydelor.slideplayersdk.param.SPVideoParam
import com.calnonex.component.base.component.music.IMusicConfig
import com.calnonex.component.base.component.sticker.StickerView
import com.calnonex.component.base.component.static_edit.IStaticElement
import com.calnonex.component.base.component.static_edit.TriggerBean
import com.calnonex.component.base.component.static_edit.icellview.ILayer
import com.calnonex.component.base.component.static_edit.icellview.ITypeface
import com.calnonex.component.base.component.text.IDynamicTextConfig
import com.calnonex.component.base.component.text.TextElement
import com.calnonex.component.base.component.transformation.TransformationComponent

class EmptyTransformationComponent(private var context: Context?) : TransformationComponent {
    override fun setTextConfigs(dyTextConfigs: List<IDynamicTextConfig>) {
        TODO("Not yet implemented")
    }

    /**
     * Any list, including an empty one, is dropped without being read.
     */
    override fun setTextElements(dynamicTexts: List<TextElement>) {
    }

    override fun setTypefaces(typefaces: List<ITypeface>?) {
        TODO("Not yet implemented")
    }

    /**
     * Null lists and a null trigger are both accepted, since neither argument is read.
     */
    override fun applyStaticElements(staticElements: List<IStaticElement>?, trigBean: TriggerBean?) {
    }

    override fun buildVideoParams(tempConfigs: List<IStaticElement>?, trigBean: TriggerBean?): MutableMap<String, SPVideoParam> {
        TODO("Not yet implemented")
    }

    override fun applyLayers(layers: List<ILayer>?, trigBean: TriggerBean?) {
        TODO("Not yet implemented")
    }


    /**
     * The sticker views are neither stored nor attached anywhere.
     */
    override fun setStickers(stickerViews: List<StickerView>) {
    }

    /**
     * A null config and a non-null one are treated alike: both are ignored.
     */
    override fun setMusicConfig(config: IMusicConfig?) {
    }
}
