/*
 * Persists one Attribution as a Gson JSON string in the private "attribution" SharedPreferences
 * file, through a single shared instance. saveAttribution serializes the object and writes the
 * string. loadAttribution reads it back and returns null when nothing is stored or no context is
 * given. The private get and put choose the preference type from the runtime type of the value or
 * default.
 */
package com.cydelor.baseevent.storage

import android.content.Context
import android.text.TextUtils
import com.google.gson.Gson
import com.cydelor.baseevent.bean.Attribution

private const val PREFS = "attribution"

/**
 * Attribution data persistence storage
 */
class AttributionStore private constructor() {
    companion object {
        /**
         * Built lazily on first access, because a Kotlin object is initialized when it is first
         * used.
         */
        val instance: AttributionStore
            get() = Holder.instance
    }

    private object Holder {
        val instance = AttributionStore()
    }

    /**
     * Loads the stored attribution, or null if none is saved
     */
    fun loadAttribution(context: Context?): Attribution? {
        val json = getString(context, "adjust_attribution", "")
        // A missing key reads as the empty default, and a null context returns that same default,
        // so both cases end here.
        if (TextUtils.isEmpty(json)) {
            return null
        }
        val gson = Gson()
        return gson.fromJson(json, Attribution::class.java)
    }

    fun getString(context: Context?, key: String?, defaultValue: String?): String {
        val `object` = get(context, key, defaultValue)
        // The cast holds for a String default, because get then takes the getString branch or
        // returns the default itself.
        return `object` as String
    }

    fun saveAttribution(context: Context?, resourceState: Attribution) {
        val gson = Gson()
        val json = gson.toJson(resourceState, Attribution::class.java)
        putString(context, "adjust_attribution", json)
    }

    fun putString(context: Context?, key: String?, data: String?) {
        put(context, key, data)
    }

    /** The value stored under key in the "attribution" preferences, read as the type of defaultValue. */
    private fun get(context: Context?, key: String?, defaultValue: Any?): Any? {
        val sp = context?.getSharedPreferences(PREFS, Context.MODE_PRIVATE) ?: return defaultValue
        // Example: a default of false calls getBoolean and 0L calls getLong, while a String or
        // null default falls through to getString.
        return when (defaultValue) {
            is Boolean -> sp.getBoolean(key, defaultValue)
            is Int -> sp.getInt(key, defaultValue)
            is Long -> sp.getLong(key, defaultValue)
            is Float -> sp.getFloat(key, defaultValue)
            else -> sp.getString(key, defaultValue as String?)
        }
    }

    private fun put(context: Context?, key: String?, value: Any?) {
        val sp = context?.getSharedPreferences(PREFS, Context.MODE_PRIVATE) ?: return
        val editor = sp.edit()
        when (value) {
            // A null value deletes the key instead of storing anything.
            null -> editor.remove(key)
            is Boolean -> editor.putBoolean(key, value)
            is Int -> editor.putInt(key, value)
            is Long -> editor.putLong(key, value)
            is Float -> editor.putFloat(key, value)
            else -> editor.putString(key, value.toString())
        }
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // load right afterwards already sees the new value.
        editor.apply()
    }
}
