/*
 * Adapts an optional list handler into a function over a template list response by copying each
 * group-list entry into a new list and passing it on. When data or the group list is null, the
 * handler gets an empty list, and with no handler nothing happens.
 */
package com.cydelor.justshot.template.request

import com.cydelor.justshot.template.bean.TemplateItem
import com.cydelor.justshot.template.bean.TemplateListResponse

private class LoadGroupSuccessCallback(private val successBlock: ((List<TemplateItem>) -> Unit)?) :
    (TemplateListResponse) -> Unit {
    override fun invoke(response: TemplateListResponse) {
        successBlock?.let {
            val templates = mutableListOf<TemplateItem>()

            response.data?.groupList?.forEach {
                templates.add(it)
            }

            it.invoke(templates)
        }
    }
}
