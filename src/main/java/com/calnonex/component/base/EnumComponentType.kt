package com.calnonex.component.base

/**
 * Kinds of edit components; value is the name under which a type is registered.
 */
enum class EnumComponentType(val value: String) {
    BACKGROUND("background"),
    BLUR("blur"),
    CARTOON3D("cartoon3d"),
    GENDERCHANGE("genderchange"),
    AGECHANGE("agechange"),
}
