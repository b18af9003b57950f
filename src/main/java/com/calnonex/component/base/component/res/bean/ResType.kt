package com.calnonex.component.base.component.res.bean

/** Kinds of downloadable resources; id is the number the resource server uses for the kind. */
enum class ResType(val id: Int) {
    FONT(1),
    FILTER(2),
    MULTIEXP(3),
    SKY_FILTER(4),
    SPLITCOLORS(5),
}
