package com.calnonex.component.base.component

import android.view.View
import android.view.ViewGroup

/** What the static edit component asks of each view of a layer. */
interface ComponentCallback {
    var viewType: String
    val layerId: String

    /** Adds a view inside this one, when this one is a ViewGroup. */
    fun addSubView(view: View, params: ViewGroup.LayoutParams?) {
        val group = this as? ViewGroup ?: return
        if (params == null) group.addView(view) else group.addView(view, params)
    }

    fun destroy()
}
