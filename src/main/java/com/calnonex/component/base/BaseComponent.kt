package com.calnonex.component.base

import com.calnonex.component.base.bmppool.BitmapPool

/**
 * Common type of the components that ComponentFactory hands out. Components share one bitmap pool,
 * the factory's once it is initialised.
 */
interface BaseComponent {
    fun setBmpPool(pool: BitmapPool?) {
        if (pool != null) {
            sharedPool = pool
        }
    }

    val bmpPool: BitmapPool
        get() = sharedPool ?: throw IllegalStateException("ComponentFactory.initFactory has not run")

    companion object {
        @Volatile
        @JvmStatic
        var sharedPool: BitmapPool? = null
    }
}
