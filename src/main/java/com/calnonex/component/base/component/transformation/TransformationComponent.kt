/*
 * Contract for a BaseComponent that receives music, text configs, typefaces, text elements and
 * stickers through setters, and then applies static elements or layers under an optional
 * TriggerBean. The music config, the typeface list, the element and layer lists and the trigger
 * may all be null. The text config, text element and sticker lists must not be null.
 */
package com.calnonex.component.base.component.transformation

import com.cydelor.slideplayersdk.param.SPVideoParam
import com.calnonex.component.base.BaseComponent
import com.calnonex.component.base.component.music.IMusicConfig
import com.calnonex.component.base.component.sticker.StickerView
import com.calnonex.component.base.component.static_edit.IStaticElement
import com.calnonex.component.base.component.static_edit.TriggerBean
import com.calnonex.component.base.component.static_edit.icellview.ILayer
import com.calnonex.component.base.component.static_edit.icellview.ITypeface
import com.calnonex.component.base.component.text.IDynamicTextConfig
import com.calnonex.component.base.component.text.TextElement

interface TransformationComponent:BaseComponent{

    fun setMusicConfig(config: IMusicConfig?)

    fun setTextConfigs(configs:List<IDynamicTextConfig>)

    fun setTypefaces(typefaces: List<ITypeface>?)

    fun setTextElements(elements: List<TextElement>)

    fun setStickers(stickers: List<StickerView>)

    fun applyStaticElements(stickers: List<IStaticElement>?, trigger: TriggerBean?)

    fun applyLayers(layers:List<ILayer>?,trigger: TriggerBean?)

    /**
     * By its declared type the result is never null, even when elements or trigger is null, though
     * the map may be empty.
     */
    fun buildVideoParams(elements: List<IStaticElement>?, trigger: TriggerBean?): Map<String, SPVideoParam>
}
