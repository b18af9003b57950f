/*
 * Uses CloudStyleAdapter's default constructor and replaces its bindLabel so each row shows the
 * bean's resShowName as its label.
 */
package com.cydelor.justshot.templateedit.edit.globalcartoon

import com.cydelor.justshot.templateedit.bean.CloudBean
import com.cydelor.justshot.templateedit.edit.CloudStyleAdapter

class GlobalCartoonResAdapter : CloudStyleAdapter() {

    override val logTag: String
        get() = "GlobalCartoonResAdapter"

    override fun bindLabel(holder: ItemViewHolder, stBean: CloudBean) {
        holder.name.text = stBean.resShowName
    }

}
