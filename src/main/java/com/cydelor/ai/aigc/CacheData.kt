/*
 * Immutable record pairing a url with its md5Code and t.
 */
package com.cydelor.ai.aigc

import androidx.annotation.Keep

@Keep
data class CacheData(
    val url: String, val md5Code: String, val t: Long
)
