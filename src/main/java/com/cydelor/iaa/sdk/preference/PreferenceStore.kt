/*
 * Declares a store of strings, doubles, booleans, ints and longs under string keys; every getter
 * but getDouble takes the fallback it returns for a missing key.
 */
package com.cydelor.iaa.sdk.preference

/**
 * Where the iaa counters and dates are kept: typed values under string keys.
 */
interface PreferenceStore {
    fun putString(key: String, value: String?)
    fun getString(key: String, defaultValue: String?): String?
    fun putDouble(key: String, value: Double?): Boolean
    fun getDouble(key: String): Double
    fun putBoolean(key: String, value: Boolean)
    fun getBoolean(key: String, defaultValue: Boolean): Boolean
    fun putInt(key: String, value: Int?)
    fun getInt(key: String, defaultValue: Int): Int
    fun putLong(key: String, value: Long?)
    fun getLong(key: String, defaultValue: Long): Long
    fun contains(key: String): Boolean

    /**
     * Forwards to contains, so an implementer supplies only contains and both names answer alike.
     */
    fun containsKey(key: String): Boolean = contains(key)
}
