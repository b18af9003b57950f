/*
 * Wraps a string-keyed map of loosely typed values through which ad parameters are written and
 * read. The setters return the same instance so calls chain.
 */
package com.cydelor.plutussdk.channel

/**
 * 广告参数集合
 */
open class AdParams {
    private val map = HashMap<String, Any?>(0)

    fun clear() {
        map.clear()
    }

    fun keys(): Set<String> {
        return map.keys
    }

    @Suppress("UNCHECKED_CAST")
    operator fun <T> get(key: String): T? {
        return map[key] as? T
    }

    @Suppress("UNCHECKED_CAST")
    fun <T : Any> getOrDefault(key: String, defValue: T): T {
        return (map[key] as? T) ?: defValue
    }

    fun put(key: String, value: Any?) {
        map[key] = value
    }

    fun setChoicesPlacement(value: AdChoicesPlacement): AdParams {
        put("AdChoicesPlacement", value)
        return this
    }

    fun setViewSize(value: AdViewSize): AdParams {
        put("ViewSize", value)
        return this
    }

    /**
     * Copies entries one at a time, overwriting keys already present; null values are copied too.
     */
    fun putAll(param: AdParams) {
        for (key in param.keys()) {
            put(key, param.get<Any>(key))
        }
    }

    fun setSplashBgColor(color: Int): AdParams {
        put("SplashBgClr", color)
        return this
    }

    fun setSplashBgRes(resId: Int): AdParams {
        put("SplashBgRes", resId)
        return this
    }
}
