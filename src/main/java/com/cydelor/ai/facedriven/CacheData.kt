package com.cydelor.ai.facedriven

import androidx.annotation.Keep

/** An uploaded image's url, the key of the file it came from, and when it was stored (ms). */
@Keep
data class CacheData(val url: String, val md5Code: String, val t: Long)
