package com.calnonex.component.base.component.stroke

/** Stroke styles of a cut-out; value is the style's resource name. */
enum class StrokeType(val value: String) {
    NONE(""),
    DEFAULT("default"),
    S01("s01"),
    S02("s02"),
    S03("s03"),
}
