package com.calnonex.component.base.component.res

/** A group of remote resources of one kind, as the resource server lists them. */
data class ResourceGroup(
    var groupName: String = "",
    var resType: Int = 0,
    var resources: MutableList<String> = mutableListOf(),
    /** "1": each resource keeps its own charge level; any other value marks the whole group paid. */
    var chargeLevel: String = "",
    var resourceList: MutableList<RemoteResource> = mutableListOf(),
)
