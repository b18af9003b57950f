/*
 * Minimal ParameterizedType built from a raw class and its type arguments, with no owner type, so
 * Gson can be given types like List<clazz> at runtime.
 */
package com.calnonex.component.base.utils.json

import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

class ParameterizedTypeImpl(private val rawType: Class<*>, private val actualTypeArguments: Array<Type>) :
    ParameterizedType {
    override fun getOwnerType(): Type? {
        return null
    }

    override fun getRawType(): Type {
        return rawType
    }

    override fun getActualTypeArguments(): Array<Type> {
        return actualTypeArguments
    }
}
