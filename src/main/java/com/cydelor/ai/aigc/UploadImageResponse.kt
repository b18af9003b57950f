/*
 * Holds an integer, a list of strings and a string, kept from shrinking by @Keep.
 */
package com.cydelor.ai.aigc

import androidx.annotation.Keep

@Keep
data class UploadImageResponse(
    val c: Int,
    val d: List<String>,
    val m: String,
)
