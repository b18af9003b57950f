/*
 * Builds the default gender filter list: three enabled entries in fixed order. Only the first,
 * type 0 with the "both" string, starts selected.
 */
package com.cydelor.challenge.card

import com.cydelor.challenge.R
import com.cydelor.challenge.bean.TagFilterItem

class GenderFilterItem : TagFilterItem() {
    companion object {
        fun getDefaultItems(): List<GenderFilterItem> {
            val list: MutableList<GenderFilterItem> = ArrayList()
            val both = GenderFilterItem()
            both.nameID = R.string.snap_chat_dialog_discover_show_me_both
            both.type = 0
            both.enable = true
            both.selected = true
            list.add(both)
            val male = GenderFilterItem()
            // Here type 2 is paired with the women string resource, and type 1 below is paired
            // with the men string.
            male.nameID = R.string.snap_chat_dialog_discover_show_me_women
            male.type = 2
            male.enable = true
            male.selected = false
            list.add(male)
            val female = GenderFilterItem()
            female.nameID = R.string.snap_chat_dialog_discover_show_me_men
            female.type = 1
            female.enable = true
            female.selected = false
            list.add(female)
            return list
        }
    }
}
