/*
 * Implements PreferenceStore by passing each call straight to the injected MMKV instance, so
 * values are kept by MMKV rather than in this object.
 */
package com.cydelor.iaa.sdk.preference

import com.tencent.mmkv.MMKV

/**
 * PreferenceStore implementation based on the MMKV.
 */
class MmkvPreference(private val mmkv: MMKV) : PreferenceStore {
    override fun putString(key: String, value: String?) {
        mmkv.putString(key, value)
    }

    override fun getString(key: String, defaultValue: String?): String? {
        return mmkv.getString(key, defaultValue)
    }

    override fun putDouble(key: String, value: Double?): Boolean {
        // Null is written as 0.0, and the Boolean result is whatever MMKV's encode returns, while
        // MemoryPreference always returns true.
        return mmkv.encode(key, value ?: 0.0)
    }

    override fun getDouble(key: String): Double {
        return mmkv.decodeDouble(key)
    }

    override fun putBoolean(key: String, value: Boolean) {
        mmkv.putBoolean(key, value)
    }

    override fun getBoolean(key: String, defaultValue: Boolean): Boolean {
        return mmkv.getBoolean(key, defaultValue)
    }

    override fun putInt(key: String, value: Int?) {
        // A null int is written as 0 instead of removing the key; putLong below does the same with
        // 0L.
        mmkv.putInt(key, value ?: 0)
    }

    override fun getInt(key: String, defaultValue: Int): Int {
        return mmkv.getInt(key, defaultValue)
    }

    override fun putLong(key: String, value: Long?) {
        mmkv.putLong(key, value ?: 0L)
    }

    override fun getLong(key: String, defaultValue: Long): Long {
        return mmkv.getLong(key, defaultValue)
    }

    override fun contains(key: String): Boolean {
        return mmkv.containsKey(key)
    }
}
