package com.cydelor.storagesdk

/** A key/value store (MMKV-backed in Storage). */
interface KeyValueStorage {
    /** Copies the SharedPreferences file `name` into this store once. */
    fun migrateFromPrefs(name: String)

    /** Gets the store ready for use: imports the SharedPreferences file `name` once. */
    fun prepare(name: String) = migrateFromPrefs(name)

    fun getBoolean(key: String?, defaultValue: Boolean): Boolean
    fun getFloat(key: String?, defaultValue: Float): Float
    fun getInt(key: String?, defaultValue: Int): Int
    fun getLong(key: String?, defaultValue: Long): Long
    fun getString(key: String?, defaultValue: String?): String?
    fun putBoolean(key: String?, value: Boolean)
    fun putFloat(key: String?, value: Float)
    fun putInt(key: String?, value: Int)
    fun putLong(key: String?, value: Long)
    fun putString(key: String?, value: String?)
    fun remove(key: String?)
}
