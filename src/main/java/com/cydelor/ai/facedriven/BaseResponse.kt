/*
 * Generic server reply that Gson maps from the JSON keys c, m and d onto code, message and data;
 * isSuccess holds only when code equals C_SUCCESS, 200.
 */
package com.cydelor.ai.facedriven

import com.google.gson.annotations.SerializedName

data class BaseResponse<T>(
    @SerializedName("c") var code: Int = 200,
    @SerializedName("m") var message: String = "unknown",
    @SerializedName("d") var data: T? = null
) {
    companion object {
        const val C_SUCCESS = 200
    }

    fun isSuccess() = code == C_SUCCESS

    /**
     * Null data, an empty String or an empty List count as empty; data of any other type, such as
     * a map, is never empty.
     */
    fun isEmpty(): Boolean {
        return when (data) {
            null -> true
            is String -> (data as String).isEmpty()
            is List<*> -> (data as List<*>).isEmpty()
            else -> false
        }
    }

    override fun toString(): String {
        return "BaseResponse(code=$code, message=$message, data=$data)"
    }
}
