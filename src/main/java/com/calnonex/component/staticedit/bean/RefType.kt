package com.calnonex.component.staticedit.bean

/** Kinds of layer references; string is the name a template's ref carries. */
enum class RefType(val string: String) {
    REF_IMAGE("image"),
    REF_TRANSITION("transition"),
    REF_FLOATING_SCALE_X("floating_scale_x"),
    REF_FLOATING_SCALE_Y("floating_scale_y"),
}
