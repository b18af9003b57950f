package com.calnonex.component.base.component.static_edit

/** Why a static edit could not be done. */
enum class StaticEditError(val code: Int, val message: String) {
    SOURCE_BMP_NULL(1, "source bitmap is null"),
    TASK_UID_ERROR(2, "task uid does not match"),
    LAYER_ID_ERROR(3, "no layer with this id"),
}
