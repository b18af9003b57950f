/*
 * Wraps a raw response string from a server, asset or cache and parses it once, at construction,
 * into a code, status and data payload. A string that is empty, not wrapped in braces, or fails to
 * parse yields CODE_ERROR_PARSE with empty status and data. isValid then requires CODE_OK and a
 * data field that itself looks like a JSON object.
 */
package com.cydelor.plutussdk.config

import android.text.TextUtils
import androidx.annotation.Keep
import com.cydelor.common.utils.LogUtil
import org.json.JSONObject

class AdResponse(val source: String) {

    @Keep
    internal data class InnerData(val code: Int, val status: String, val data: String)

    /**
     * Parsed eagerly during construction; source is already set by the constructor when
     * parseSource runs.
     */
    private val innerData = parseSource()
    val code get() = innerData.code
    val status get() = innerData.status
    val data get() = innerData.data
    /**
     * Checks braces only, for example code 200 with data "{\"a\":1}" is valid, while data "[]" is
     * not.
     */
    val isValid: Boolean get() = innerData.code == CODE_OK && innerData.data.startsWith("{") && innerData.data.endsWith("}")

    private fun parseSource(): InnerData {
        LogUtil.d(TAG, source)
        return if (!TextUtils.isEmpty(source) && source.startsWith("{") && source.endsWith("}")) {
            try {
                val json = JSONObject(source)
                val status = json.optString("status")
                val code = json.optInt("code")
                // Key "d" wins over "data"; if the value is an object or array, optString returns
                // its JSON text.
                val data = if (json.has("d")) json.optString("d") else json.optString("data")
                InnerData(code, status, data)
            } catch (e: Exception) {
                LogUtil.e(TAG, "parse Json Exception = $e")
                InnerData(CODE_ERROR_PARSE, "", "")
            }
        } else {
            InnerData(CODE_ERROR_PARSE, "", "")
        }
    }

    companion object {
        private const val TAG = "AdResponse"

        const val CODE_OK = 200
        const val CODE_ERROR_PARSE = -100
        /**
         * EXCEPT below carries this code with data "[]", so its isValid is false.
         */
        const val CODE_ERROR_EXCEPT = -200

        const val CODE_CLIENT_ERROR_PARAM = 401
        const val CODE_SERVER_ERROR = 500

        // Returned when loading a response throws
        internal val EXCEPT: AdResponse = AdResponse("{ \"code\": $CODE_ERROR_EXCEPT, \"status\":\"exception\", \"data\":[] }")
    }
}
