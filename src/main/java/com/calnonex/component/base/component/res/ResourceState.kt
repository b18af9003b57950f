package com.calnonex.component.base.component.res

/** The stored download state of one resource. */
data class ResourceState(
    var resName: String,
    var resType: Int,
    var path: String,
    var state: ResourceDownloadState,
    var urlMd5: String = "",
)
