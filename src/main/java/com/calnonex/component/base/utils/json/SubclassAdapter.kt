/*
 * Gson adapter for a base type T that always deserializes into the subclass E given to the
 * constructor, so JSON for T is read as that one implementation.
 */
package com.calnonex.component.base.utils.json

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonParseException
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type

open class SubclassAdapter<T : Any, E : T>(private val targetClass: Class<E>) :
    JsonSerializer<T>, JsonDeserializer<T> {
    @Throws(JsonParseException::class)
    override fun deserialize(
        json: JsonElement,
        typeOfT: Type,
        context: JsonDeserializationContext
    ): T = context.deserialize(json, targetClass)

    /**
     * Serializes through the context, which looks up the adapter for the runtime class of src
     * rather than for T.
     */
    override fun serialize(
        src: T,
        typeOfSrc: Type?,
        context: JsonSerializationContext
    ): JsonElement = context.serialize(src)
}
