package com.calnonex.component.base.component.res

/** A group of remote resources of one kind, as the resource server lists them. */
data class ResourceGroup(
    var groupName: String = "",
    var resType: Int = 0,
    var resources: MutableList<String> = mutableListOf(),
)
