/*
 * Stores values in the storage SDK singleton by their runtime type and reads back the hasFetch
 * flag; contexts are only null-checked, never passed on.
 */
package app.storage

import android.content.Context
import com.cydelor.storagesdk.StorageSdk

object StoragePrefs {
    /**
     * A null value or null context writes nothing; types other than String, Int, Boolean, Float
     * and Long are stored as their toString text, and any exception from storage is swallowed.
     */
    fun writeValue(context: Context?, key: String, any: Any?) {
        try {
            if (any != null && context != null) {
                val storage = StorageSdk.getInstance()
                if (any is String) {
                    storage.putString(key, any)
                } else if (any is Int) {
                    storage.putInt(key, any)
                } else if (any is Boolean) {
                    storage.putBoolean(key, any)
                } else if (any is Float) {
                    storage.putFloat(key, any)
                } else if (any is Long) {
                    storage.putLong(key, any)
                } else {
                    storage.putString(key, any.toString())
                }
            }
        } catch (_: Exception) {
        }
    }

    fun readHasFetched(context: Context?): Any? {
        val def: Any = false
        if (context == null) return null
        val storage = StorageSdk.getInstance()
        // def is a Boolean, so only the Boolean branch runs: it returns the stored hasFetch flag,
        // false when unset.
        when (def) {
            is String -> {
                return storage.getString("hasFetch", def.toString())
            }
            is Int -> return storage.getInt("hasFetch", def)
            is Boolean -> return storage.getBoolean("hasFetch", false)
            is Float -> return storage.getFloat("hasFetch", def.toFloat())
            is Long -> return storage.getLong("hasFetch", def.toLong())
        }
        return null
    }
}
