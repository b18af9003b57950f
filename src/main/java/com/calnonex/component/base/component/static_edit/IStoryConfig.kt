package com.calnonex.component.base.component.static_edit

/** The saved state of a story made from a template. */
interface IStoryConfig {
    var templateId: String?
    var storyDir: String?
}
