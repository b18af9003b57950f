package com.calnonex.component.base.component.static_edit

/** The compose description of a template, read from its compose JSON. */
data class ComposeBean(
    var width: Int = 0,
    var height: Int = 0,
    var duration: Long = 0,
    var layers: List<String>? = null,
)
