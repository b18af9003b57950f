package com.calnonex.component.base.res

/** Kinds of packaged resources; value is the type name a Res carries. */
enum class ResType(val value: String) {
    None("none"),
    Sticker("sticker"),
    GroupScene("group_scene"),
    DYNAMIC("dynamic"),
}
