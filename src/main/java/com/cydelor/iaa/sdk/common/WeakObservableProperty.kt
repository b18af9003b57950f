/*
 * A property delegate that caches the supplier's value; as an Observer, any update marks the cache
 * dirty, so the next read fetches again and passes the new value to onChanged.
 */
package com.cydelor.iaa.sdk.common

import androidx.core.util.Supplier
import java.util.Observable
import java.util.Observer
import kotlin.reflect.KProperty

/**
 * 委托做简单绑定， 使用val委托变量属性，自动监听Observable变化与触发回调，
 * 注意use lambda仍然会有外部引用变量导致的内存泄露
 *
 */
class WeakObservableProperty<T>(
    private val arg: Supplier<T>,
    private val onChanged: ((updatable: T) -> Unit)? = null
) :
    Observer {

    private var dirty: Boolean = false

    constructor(arg: Supplier<T>) : this(arg, null)

    private var cache: T? = null

    operator fun getValue(thisRef: Any?, property: KProperty<*>): T? {
        // A null result is never cached, so the supplier runs on every read until it returns
        // non-null; onChanged sees only non-null values.
        if (cache == null || dirty) {
            dirty = false
            cache = arg.get()?.apply { onChanged?.invoke(this) }
        }
        return cache
    }

    override fun update(o: Observable?, arg: Any?) {
        dirty = true
    }

}
