/*
 * Open serializable filter entry with a string resource id, a numeric type, and enabled and
 * selected flags.
 */
package com.cydelor.challenge.bean

import java.io.Serializable

open class TagFilterItem : Serializable {
    var nameID = 0
    var type = 0
    var enable = false
    var selected = false

    companion object {
        private const val serialVersionUID = 1L
    }
}
