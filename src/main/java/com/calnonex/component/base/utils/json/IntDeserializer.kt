/*
 * Gson deserializer for Int that maps the strings "true" and "false" to 1 and 0, and maps values
 * that fail number parsing to 0.
 */
package com.calnonex.component.base.utils.json

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type

class IntDeserializer : JsonDeserializer<Int> {

    override fun deserialize(
        json: JsonElement?,
        typeOfT: Type?,
        context: JsonDeserializationContext?
    ): Int {
        return if (json?.asString.equals("true")) {
            1
        } else if (json?.asString.equals("false")) {
            0
        } else try {
            // For example, "12" yields 12 and "abc" yields 0.
            json!!.asInt
        } catch (e: NumberFormatException) {
            0
        }
    }
}
