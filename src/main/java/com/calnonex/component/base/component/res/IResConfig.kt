package com.calnonex.component.base.component.res

/** Where the resource component keeps and fetches resources. */
interface IResConfig {
    val host: String
    val localRootPath: String
    val downloadRootPath: String
}
