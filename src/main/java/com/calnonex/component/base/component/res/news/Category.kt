package com.calnonex.component.base.component.res.news

import com.calnonex.component.base.component.res.ResourceGroup

/** A category of remote resources with its groups. */
data class Category(
    var id: Int = 0,
    var name: String = "",
    var groups: MutableList<ResourceGroup> = mutableListOf(),
)
