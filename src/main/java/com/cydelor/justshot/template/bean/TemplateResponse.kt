/*
 * Gson envelope for the grouped reply, mapping short keys c, m and d to code, message and data.
 */
package com.cydelor.justshot.template.bean

import com.google.gson.annotations.SerializedName

data class TemplateResponse(
    @SerializedName("c")
    val code: Int,
    @SerializedName("m")
    val message: String?,
    @SerializedName("d")
    val data: TemplateResource?
)
