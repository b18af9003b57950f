package com.calnonex.component.staticedit.bean

import com.calnonex.component.base.component.music.IMusicConfig
import com.calnonex.component.base.component.static_edit.IStaticElement
import com.calnonex.component.base.component.static_edit.IStoryConfig
import com.calnonex.component.base.component.sticker.IStickerConfig
import com.calnonex.component.base.component.text.IDynamicTextConfig

/**
 * The saved state of a story made from a template. Stickers, texts and music are kept only while
 * the story is open (they have no type to be read back as); the layer elements are saved.
 */
class StoryStaticEditConfig(
    override var templateId: String? = null,
    override var storyDir: String? = null,
    override var elements: List<IStaticElement>? = null,
    @Transient override var stickerConfigs: List<IStickerConfig>? = null,
    @Transient override var dynamicTextConfigs: List<IDynamicTextConfig>? = null,
    @Transient override var musicConfig: IMusicConfig? = null,
) : IStoryConfig
