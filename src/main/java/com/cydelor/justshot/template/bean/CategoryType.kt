package com.cydelor.justshot.template.bean

/** Category of a template, as sent in its extra info. */
enum class CategoryType(val value: Int) {
    DYNAMIC(0),
    STATIC(1)
}
