/*
 * Creates stores lazily through StorageSdkInitializer and caches them: one default store and one
 * per name.
 */
package com.cydelor.storagesdk

import android.content.Context
import java.util.concurrent.ConcurrentHashMap

/** The app's key/value stores: the default one and named ones, created once each. */
object StorageSdk {

    private val named = ConcurrentHashMap<String, KeyValueStorage>()

    @Volatile
    private var default: KeyValueStorage? = null

    @JvmStatic
    fun initialize(context: Context) {
        StorageSdkInitializer.instance.initialize(context)
    }

    /** The default store. */
    @JvmStatic
    fun getInstance(): KeyValueStorage {
        // Fast path without a lock once the volatile field is set; the synchronized block checks
        // again, so only one default is created.
        default?.let { return it }
        synchronized(this) {
            return default ?: StorageSdkInitializer.instance.createDefaultStorage().also { default = it }
        }
    }

    @JvmStatic
    fun storage(): KeyValueStorage = getInstance()

    /**
     * getOrPut on a ConcurrentHashMap keeps one store per name. Two racing first calls may each
     * run createStorage, and one result is dropped.
     */
    @JvmStatic
    fun getStorage(name: String): KeyValueStorage =
        named.getOrPut(name) { StorageSdkInitializer.instance.createStorage(name) }
}
