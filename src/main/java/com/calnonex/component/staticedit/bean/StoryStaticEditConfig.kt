package com.calnonex.component.staticedit.bean

import com.calnonex.component.base.component.static_edit.IStoryConfig

/** The saved state of a story made from a template. */
class StoryStaticEditConfig(
    override var templateId: String? = null,
    override var storyDir: String? = null,
) : IStoryConfig
