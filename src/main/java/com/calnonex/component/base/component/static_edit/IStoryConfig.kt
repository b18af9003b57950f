package com.calnonex.component.base.component.static_edit

import com.calnonex.component.base.component.music.IMusicConfig
import com.calnonex.component.base.component.sticker.IStickerConfig
import com.calnonex.component.base.component.text.IDynamicTextConfig

/** The saved state of a story made from a template. */
interface IStoryConfig {
    var templateId: String?
    var storyDir: String?
    /** The picture layers as the user left them. */
    var elements: List<IStaticElement>?
    var stickerConfigs: List<IStickerConfig>?
    var dynamicTextConfigs: List<IDynamicTextConfig>?
    var musicConfig: IMusicConfig?
}
