package com.cydelor.plutussdk.config

import com.google.gson.Gson
import com.google.gson.JsonParseException

private val adDataGson = Gson()

/**
 * Reads a config response body into the given bean class. Text that is not JSON of that shape
 * gives null, so the loaders treat it like a missing config.
 */
internal fun <T> parseAdDataFromJson(json: String, clazz: Class<T>): T? {
    return try {
        adDataGson.fromJson(json, clazz)
    } catch (e: JsonParseException) {
        null
    }
}
