package com.calnonex.component.base.component.res

/** Where the download of a resource stands, or why it failed. */
enum class ResourceDownloadState {
    EMPTY,
    DOWNLOADING,
    DOWNLOAD_SUCCESS,
    ZIP_SUCCESS,
    PARAMS_ERROR,
    NETWORK_ERROR,
    RESOURCE_NOT_EXIST,
    LOAD_FAILED,
}
