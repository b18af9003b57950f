/*
 * Maps code 10 and 20 to configuration-failure texts; any other code gives an empty string.
 */
package com.cydelor.plutussdk.common

fun errorMessage(errCode: Int): String {
    return when (errCode) {
        10 -> "获取SceneConfig失败"
        20 -> "获取AdConfig失败"
        else -> ""
    }
}
