/*
 * Holds one shared Gson that uses the Int and Long deserializers below, and returns null instead
 * of throwing when Gson raises a parse error. List parsing builds a List<clazz> type at runtime
 * with ParameterizedTypeImpl.
 */
package com.calnonex.component.base.utils.json

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonParseException
import java.lang.reflect.Type

object GsonHelper {
    private val gson: Gson = GsonBuilder()
        .registerTypeAdapter(Int::class.java, IntDeserializer())
        .registerTypeAdapter(Long::class.java, LongDeserializer())
        .create()

    fun <T> fromJson(string: String, clazz: Class<T>): T? {
        return try {
            gson.fromJson(string, clazz)
        } catch (e: JsonParseException) {
            e.printStackTrace()
            null
        }
    }


    fun <T> fromJsonList(string: String, clazz: Class<T>): List<T>? {
        return try {
            // Passing clazz alone would lose the element type; the runtime List<clazz> type lets
            // Gson build elements of clazz rather than generic maps.
            gson.fromJson<List<T>>(string, ParameterizedTypeImpl(List::class.java, arrayOf<Type>(clazz)))
        } catch (e: JsonParseException) {
            e.printStackTrace()
            null
        }
    }


    fun toJson(data: Any): String = gson.toJson(data)
}
