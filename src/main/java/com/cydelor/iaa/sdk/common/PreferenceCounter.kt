/*
 * Keeps a counter in a PreferenceStore under the tag key; increment reads the count, adds one,
 * writes the result back, logs it and returns it.
 */
package com.cydelor.iaa.sdk.common

import com.cydelor.common.utils.LogUtil
import com.cydelor.iaa.sdk.preference.PreferenceStore

/**
 * 使用[PreferenceStore]存储属性值的单调计数器
 */
class PreferenceCounter(tagOuter: String, private val sp: PreferenceStore) {

    val tag: String = tagOuter

    companion object

    /*
        累加1,返回当前值
     */
    fun increment(): Int {
        return (count + 1)
            .also { count = it }
            .also { LogUtil.log("IaaProperty", "Total $tag amount: $it") }
    }

    /**
     * A missing key reads as 0, so the first increment stores and returns 1.
     */
    var count: Int
        get() = if (sp.containsKey(tag)) sp.getInt(tag, 0) else 0
        set(value) {
            sp.putInt(tag, value)
        }

}
