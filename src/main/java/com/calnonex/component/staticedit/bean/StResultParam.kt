package com.calnonex.component.staticedit.bean

/** What an ST/AI result brings along besides its bitmap: saved paths and the layer's text options. */
class StResultParam {
    var maskPath: String? = null
    var resultPath: String? = null
    var flag: Boolean = false
    var params: String = ""
    var enabled: Boolean = true
    var alignment: String = ""
    var title: String = ""
    var caption: String = ""
}
