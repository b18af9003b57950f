package com.calnonex.component.base

/**
 * Common part of the render components that run a filter in the one-pixel view.
 */
interface FilterComponentBase : BaseComponent {
    fun setFilterCallback(host: FilterCallback?) {}
    fun onPause()
    fun destroy() {}
    fun cancel() {}
}
