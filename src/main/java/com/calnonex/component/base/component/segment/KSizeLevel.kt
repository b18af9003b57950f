package com.calnonex.component.base.component.segment

/** How much a segment mask is smoothed; id is the number stored in edit params. */
enum class KSizeLevel(val id: Int) {
    NONE(0),
    LOW(1),
    MIDDLE(2),
    HIGH(3),
}
