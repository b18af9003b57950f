/*
 * Orders template items from highest to lowest priority, putting null items and null priorities
 * last.
 */
package com.cydelor.justshot.template.request

import com.cydelor.justshot.template.bean.TemplateItem

class TemplateItemComparator : Comparator<TemplateItem> {
    override fun compare(p0: TemplateItem?, p1: TemplateItem?) =
        compareValues(p1?.priority, (p0?.priority))
}
