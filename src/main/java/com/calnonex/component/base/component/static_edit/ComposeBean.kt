package com.calnonex.component.base.component.static_edit

/** The compose description of a template, read from its compose JSON. */
data class ComposeBean(
    var width: Int = 0,
    var height: Int = 0,
    var duration: Long = 0,
    /** Where the template's time line starts, e.g. the offset its music plays from. */
    var lifetime: Long = 0,
    var layers: List<ComposeLayer> = emptyList(),
) {
    /** One layer of the compose description: its kind (e.g. "audio") and its file. */
    data class ComposeLayer(var type: String = "", var path: String = "")
}
