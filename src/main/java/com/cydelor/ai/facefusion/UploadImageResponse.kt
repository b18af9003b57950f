/*
 * Upload reply with status code c, uploaded URLs d and message m; onUploadSuccess reads all three.
 */
package com.cydelor.ai.facefusion

import androidx.annotation.Keep

@Keep
data class UploadImageResponse(
    val c: Int,
    val d: List<String>,
    val m: String
)
