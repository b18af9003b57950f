/*
 * Keeps typed key-value preferences in five in-memory hash maps, one per value type, and can copy
 * them to and from the IaaDataBase record table as IaaEvent rows. The put methods and the save and
 * restore routines all lock on the MemoryPreference instance, so a save copies every map in one
 * consistent snapshot. Saving tags each value with a two-character type prefix, and restoring
 * reads that prefix to choose the map again, so both directions must use the same tags. Both
 * database trips run on an Executor the caller supplies.
 */
package com.cydelor.iaa.sdk.preference

import com.cydelor.common.utils.LogUtil
import com.cydelor.iaa.sdk.database.IaaDataBase
import com.cydelor.iaa.sdk.database.IaaEvent
import java.util.concurrent.Executor

/**
 * PreferenceStore implementation in memory.
 *
 * @see [PreferenceStore]
 */
class MemoryPreference : PreferenceStore {

    /**
     * A key may hold a null string, and getString then still returns the default, while contains
     * reports the key as present.
     */
    private val stringValues = HashMap<String, String?>()

    private val doubleValues = HashMap<String, Double>()

    private val booleanValues = HashMap<String, Boolean>()

    private val intValues = HashMap<String, Int>()

    private val longValues = HashMap<String, Long>()

    override fun putString(key: String, value: String?) {
        synchronized(this) { stringValues[key] = value }
    }

    override fun getString(key: String, defaultValue: String?): String? {
        return stringValues[key] ?: defaultValue
    }

    override fun putDouble(key: String, value: Double?): Boolean {
        // A null value is stored as 0.0, so getDouble cannot tell it apart from an explicit zero;
        // the result is always true.
        synchronized(this) { doubleValues[key] = value ?: 0.0 }
        return true
    }

    override fun getDouble(key: String): Double {
        return doubleValues[key] ?: 0.0
    }

    override fun putBoolean(key: String, value: Boolean) {
        synchronized(this) { booleanValues[key] = value }
    }

    override fun getBoolean(key: String, defaultValue: Boolean): Boolean {
        return booleanValues[key] ?: defaultValue
    }

    override fun putInt(key: String, value: Int?) {
        // Null is stored as 0, so the getInt default is returned only for keys that were never
        // put.
        synchronized(this) { intValues[key] = value ?: 0 }
    }

    override fun getInt(key: String, defaultValue: Int): Int {
        return intValues[key] ?: defaultValue
    }

    override fun putLong(key: String, value: Long?) {
        synchronized(this) { longValues[key] = value ?: 0L }
    }

    override fun getLong(key: String, defaultValue: Long): Long {
        return longValues[key] ?: defaultValue
    }

    /**
     * The same key may sit in several maps at once, because each put touches only its own type's
     * map.
     */
    override fun contains(key: String): Boolean {
        return stringValues.contains(key) || doubleValues.contains(key) || booleanValues.contains(key)
                || intValues.contains(key) || longValues.contains(key)
    }

    /**
     * Restoring adds or overwrites entries and never clears keys that are already in memory.
     */
    fun restoreAllAsync(executor: Executor) {
        executor.execute { restoreFromDatabase(this) }
    }

    fun saveAllAsync(executor: Executor) {
        executor.execute { saveToDatabase(this) }
    }

    companion object {
        // Each stored value is prefixed with a two-character type tag, e.g. "S:" for String.
        private inline fun <reified T> HashMap<String, T>.convertToEvent(): List<IaaEvent> {
            return if (isNotEmpty()) {
                map {
                    val prefix = when (T::class) {
                        String::class -> {
                            "S:"
                        }

                        Double::class -> {
                            "D:"
                        }

                        Boolean::class -> {
                            "B:"
                        }

                        Int::class -> {
                            "I:"
                        }

                        Long::class -> {
                            "L:"
                        }

                        else -> ""
                    }
                    IaaEvent().also { event ->
                        event.eventKey = it.key
                        // A null value stays null with no tag, so restoreFromDatabase matches no
                        // branch for it and the key is not restored.
                        event.value = it.value?.let { value -> prefix + value }
                    }
                }
            } else ArrayList()
        }

        private fun saveToDatabase(preference: MemoryPreference) {
            val events = mutableListOf<IaaEvent>()
            // Copies all maps under the same lock the put methods take, then writes to the
            // database outside it, so writers are not held up by the insert.
            synchronized(preference) {
                events.addAll(preference.stringValues.convertToEvent<String?>())
                events.addAll(preference.doubleValues.convertToEvent<Double>())
                events.addAll(preference.booleanValues.convertToEvent<Boolean>())
                events.addAll(preference.intValues.convertToEvent<Int>())
                events.addAll(preference.longValues.convertToEvent<Long>())
            }

            IaaDataBase.getDatabase()
                .recordDao()
                .insert(events)
            LogUtil.i("DatabaseWrapper", "All iaa events saved to database!")
        }

        private fun restoreFromDatabase(preference: MemoryPreference) {
            val events = IaaDataBase.getDatabase()
                .recordDao()
                .getAll()
            // The whole restore runs under the instance lock, so no put can interleave with it.
            if (events.isNotEmpty()) synchronized(preference) {
                events.forEach {
                    // Splits the stored text back into tag and payload, so "I:5" gives type "I:"
                    // and value "5"; events whose tag matches no branch are left out.
                    val eventValue = it.value?.substring(2)
                    val eventType = it.value?.substring(0, 2)
                    when (eventType) {
                        "S:" -> {
                            preference.stringValues[it.eventKey] = eventValue
                        }

                        "D:" -> {
                            // Payloads that fail to parse as numbers are dropped rather than
                            // stored as zero.
                            eventValue?.toDoubleOrNull()?.let { value -> preference.doubleValues[it.eventKey] = value }
                        }

                        "B:" -> {
                            // toBoolean is true only for "true" in any letter case, so any other
                            // payload, null included, restores as false.
                            preference.booleanValues[it.eventKey] = eventValue.toBoolean()
                        }

                        "I:" -> {
                            eventValue?.toIntOrNull()?.let { value -> preference.intValues[it.eventKey] = value }
                        }

                        "L:" -> {
                            eventValue?.toLongOrNull()?.let { value -> preference.longValues[it.eventKey] = value }
                        }
                    }
                    LogUtil.i("DatabaseWrapper", "All iaa events restore from database!")
                }
            }
        }
    }
}
