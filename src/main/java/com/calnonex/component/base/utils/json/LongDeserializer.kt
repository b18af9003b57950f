/*
 * Gson deserializer for Long that reads values starting with a dot through Double and truncates
 * them, and returns 0 when number parsing fails.
 */
package com.calnonex.component.base.utils.json

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type

class LongDeserializer : JsonDeserializer<Long> {
    override fun deserialize(
        json: JsonElement?,
        typeOfT: Type?,
        context: JsonDeserializationContext?
    ): Long {
        if (json?.asString != null) {
            val jsonString = json.asString
            // For ".5e3" the Double path gives 500, while asLong would fail to parse it and the
            // catch below would return 0.
            if (jsonString.startsWith(".")) {
                return json.asDouble.toLong()
            }
        }
        return try {
            json!!.asLong
        } catch (e: NumberFormatException) {
            0
        }
    }
}
