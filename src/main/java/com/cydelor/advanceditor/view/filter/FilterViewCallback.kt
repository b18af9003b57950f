package com.cydelor.advanceditor.view.filter

import com.cydelor.mediabridgelib.bean.Filter

/** Told the filter the user chose in FilterDisplayView, its title and whether it needs charge. */
fun interface FilterViewCallback {
    fun onFilterSelected(filter: Filter, filterTitle: String?, needCharge: Boolean)
}
