package com.cydelor.justshot.template.bean

/** Resource type ids of template packages on the resource server. */
enum class ResType(val value: Int) {
    DYNAMIC(1),
    STATIC(2)
}
