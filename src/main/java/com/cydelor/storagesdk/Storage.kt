/*
 * Wraps one MMKV instance, either the default one or one chosen by ID, behind KeyValueStorage, and
 * can copy a SharedPreferences file into it once. Each constructor binds the instance at once if
 * the SDK is initialized; otherwise it asks StorageSdkInitializer to initialize. That callback
 * runs before initWithCallback returns, so after construction mmkv is either set for good or stays
 * null. While it is null, every getter returns its default and every put or remove does nothing.
 */
package com.cydelor.storagesdk

import android.content.Context
import com.tencent.mmkv.MMKV

/**
 * 基于MMKV的KeyValueStorage实现，MMKV尚未初始化时，在初始化完成的回调中再创建MMKV实例
 */
class Storage : KeyValueStorage {
    private var mmkv: MMKV? = null

    // 记录某个SharedPreferences是否已迁移到MMKV的key前缀
    private var migratePrefix = "hasMigrate_"

    constructor() {
        if (StorageSdkInitializer.instance.isInitialized()) {
            mmkv = MMKV.defaultMMKV()
        } else {
            StorageSdkInitializer.instance.initWithCallback { initResult ->
                if (initResult) {
                    mmkv = MMKV.defaultMMKV()
                }
            }
        }
    }

    constructor(name: String) {
        if (StorageSdkInitializer.instance.isInitialized()) {
            mmkv = MMKV.mmkvWithID(name)
        } else {
            val createName = name
            StorageSdkInitializer.instance.initWithCallback { initResult ->
                if (initResult) {
                    mmkv = MMKV.mmkvWithID(createName)
                }
            }
        }
    }

    override fun migrateFromPrefs(name: String) {
        val key = "$migratePrefix$name"
        // The flag is read through getBoolean, so with no MMKV it reads false and the import is
        // attempted.
        val hasMigrate = getBoolean(key, false)
        if (hasMigrate) {
            return
        }
        // Without an appContext from the initializer, nothing is imported and no flag is set, so a
        // later call tries again.
        StorageSdkInitializer.instance.appContext?.let {
            val sp = it.getSharedPreferences(name, Context.MODE_PRIVATE) ?: return
            mmkv?.importFromSharedPreferences(sp)
            // The flag is written only after the import, so an exception thrown by the import
            // leaves it unset and the next call repeats the import.
            putBoolean(key, true)
        }
    }

    override fun getBoolean(key: String?, defaultValue: Boolean): Boolean {
        return mmkv?.getBoolean(key, defaultValue) ?: defaultValue
    }

    override fun getFloat(key: String?, defaultValue: Float): Float {
        return mmkv?.getFloat(key, defaultValue) ?: defaultValue
    }

    override fun getInt(key: String?, defaultValue: Int): Int {
        return mmkv?.getInt(key, defaultValue) ?: defaultValue
    }

    override fun getLong(key: String?, defaultValue: Long): Long {
        return mmkv?.getLong(key, defaultValue) ?: defaultValue
    }

    override fun getString(key: String?, defaultValue: String?): String? {
        // A stored null string also comes back as defaultValue because of the ?: fallback.
        return mmkv?.getString(key, defaultValue) ?: defaultValue
    }

    override fun putBoolean(key: String?, value: Boolean) {
        mmkv?.putBoolean(key, value)
    }

    override fun putFloat(key: String?, value: Float) {
        mmkv?.putFloat(key, value)
    }

    override fun putInt(key: String?, value: Int) {
        mmkv?.putInt(key, value)
    }

    override fun putLong(key: String?, value: Long) {
        mmkv?.putLong(key, value)
    }

    override fun putString(key: String?, value: String?) {
        mmkv?.putString(key, value)
    }

    override fun remove(key: String?) {
        mmkv?.remove(key)
    }
}
