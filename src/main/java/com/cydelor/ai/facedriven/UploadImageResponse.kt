/*
 * Upload reply data class, marked @Keep so code shrinking leaves it intact.
 */
package com.cydelor.ai.facedriven

import androidx.annotation.Keep

@Keep
data class UploadImageResponse(val c: Int, val d: String, val m: String)
