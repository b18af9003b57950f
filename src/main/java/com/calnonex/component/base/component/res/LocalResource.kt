package com.calnonex.component.base.component.res

/** A resource that is on the device: its name, the name it is shown under, and its file. */
data class LocalResource(
    var resName: String = "",
    var resShowName: String = "",
    var resType: Int = 0,
    var path: String? = null,
)
