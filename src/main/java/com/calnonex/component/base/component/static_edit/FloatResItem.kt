/*
 * Holds a group name together with its read-only list of string entries.
 */
package com.calnonex.component.base.component.static_edit

data class FloatResItem(val groupName: String, val list : List<String>)
