/*
 * Evaluates one configured rule against stored events: it counts, sums or averages one parameter
 * of the event name chosen by its parent condition, then compares the result with conditionValue
 * using EQ, GT or LT. isSatisfied() works over everything eventStore() returns for that name,
 * while isSatisfied(event) tests a single incoming event. Which branch runs depends on whether the
 * param key and its accepted values are configured. Parsed parameter maps are cached in a
 * file-level map shared by every instance, so each distinct params string is parsed from JSON
 * once.
 */
package com.cydelor.iaa.sdk

import androidx.annotation.Keep
import com.cydelor.common.utils.LogUtil
import com.cydelor.iaa.sdk.database.EventEntity
import org.json.JSONObject

/**
 * Only the constructor fields take part in equals, hashCode and copy; the cache and parent
 * declared in the body are left out, so a copy starts with no parent and an empty cache.
 */
@Keep
data class SecondaryCondition(
    val eventNameParams: String,
    val eventNameParamsValue: List<String>,
    val calculationMode: String,
    val condition: String,
    val conditionValue: Double,
    val paramFormat: String
) {

    /**
     * Stays null until lowerCaseParamsValue is first read and is then reused; eventNameParamsValue
     * is a val, so the list reference it was built from is not reassigned.
     */
    private var lowerCaseParamsValueCache: List<String>? = null

    // Lower-cased copy of eventNameParamsValue, built on first use
    private val lowerCaseParamsValue: List<String>
        get() {
            if (null == lowerCaseParamsValueCache) {
                lowerCaseParamsValueCache = eventNameParamsValue.map { it.lowercase() }
            }
            return lowerCaseParamsValueCache!!
        }

    /**
     * Supplies selectEventName for calculate(); while parent is null or its name is null or empty,
     * calculate() yields a count of 0.
     */
    var parent: Condition? = null

    // Param key and accepted param values are both configured
    private fun allParamsExists(): Boolean {
        return eventNameParams.isNotEmpty() && eventNameParamsValue.isNotEmpty()
    }

    // Only the param key is configured, no accepted values
    private fun eventNameAndParamsExists(): Boolean {
        return eventNameParams.isNotEmpty() && eventNameParamsValue.isEmpty()
    }

    // Neither param key nor values are configured
    private fun onlyEventNameExists(): Boolean {
        // When the key is empty but values are set, none of these three checks hold, so
        // calculate() falls through to a value of 0 and isSatisfied(event) returns false.
        return eventNameParams.isEmpty() && eventNameParamsValue.isEmpty()
    }

    /**
     * Queries eventStore() for the stored events named selectedEvent and builds the ValueAggregate
     * that isSatisfied() compares; an unknown calculationMode or an uncovered field combination
     * ends at the final value of 0.
     */
    private fun calculate(): ValueAggregate {
        val selectedEvent = parent?.selectEventName
        LogUtil.e("AutoIaaV2Configuration", "To calc! selected event=${selectedEvent}")
        if (selectedEvent.isNullOrEmpty()) {
            return ValueAggregate.ofCount(0)
        }
        var specifiedEventCount = 0
        // The mode is matched ignoring case, so "count" behaves like "COUNT".
        when (calculationMode.uppercase()) {
            "COUNT" -> {
                if (onlyEventNameExists()) {
                    // No params are read here; the store's own count for the name is the result.
                    specifiedEventCount = eventStore().count(selectedEvent)
                    LogUtil.debug("AutoIaaV2Configuration", "COUNT, only name field exists! count = $specifiedEventCount")
                    return ValueAggregate.ofCount(specifiedEventCount)
                }
                if (eventNameAndParamsExists()) {

                    val allEvents = eventStore().queryEvents(selectedEvent)
                    allEvents.forEachIndexed { _, eventEntity ->
                        val params = eventEntity.params()
                        if (!params.isNullOrEmpty()) {
                            // A plain text search on the raw params string, not a JSON lookup: the
                            // lower-cased key must appear after the first character, so key
                            // "Level" matches {"level":3} at index 2, and it also matches when the
                            // text appears inside a value.
                            if (params.indexOf(eventNameParams.lowercase(), ignoreCase = false) > 0) {
                                specifiedEventCount++
                            }
                        }
                    }

                    LogUtil.debug("AutoIaaV2Configuration", "COUNT, name and params field exists! count = $specifiedEventCount")
                    return ValueAggregate.ofCount(specifiedEventCount)
                }
                if (allParamsExists()) {
                    val allEvents = eventStore().queryEvents(selectedEvent)
                    allEvents.forEachIndexed { _, eventEntity ->
                        matchParamValue(eventEntity, eventNameParams) {
                            // Case-insensitive: with values ["Gold","silver"] and params
                            // {"tier":"GOLD"} under key "tier", "gold" is found and the count
                            // rises by one.
                            if (lowerCaseParamsValue.contains(it.lowercase())) {
                                specifiedEventCount++
                            }
                        }
                    }
                    LogUtil.debug("AutoIaaV2Configuration", "COUNT, all field exists! count = $specifiedEventCount")
                    return ValueAggregate.ofCount(specifiedEventCount)
                }
            }
            "SUM" -> {
                if (onlyEventNameExists()) {
                    LogUtil.e("AutoIaaV2Configuration", "SUM, only name field exists! should NOT exists!")
                    // SUM needs a param key to add up, so without one the result is a count of 0.
                    return ValueAggregate.ofCount(0)
                }
                if (eventNameAndParamsExists()) {
                    val allEvents = eventStore().queryEvents(selectedEvent)
                    // The aggregate's type follows paramFormat; each matched string is handed to
                    // add().
                    val valueAggregate = ValueAggregate.ofFormat(paramFormat)
                    allEvents.forEachIndexed { _, eventEntity ->
                        matchParamValue(eventEntity, eventNameParams) { valueAggregate.add(it) }
                    }
                    LogUtil.debug("AutoIaaV2Configuration", "SUM, name and params field exists! sum = ${valueAggregate.sum()}")
                    return valueAggregate
                }
                if (allParamsExists()) {
                    val allEvents = eventStore().queryEvents(selectedEvent)
                    val valueAggregate = ValueAggregate.ofFormat(paramFormat)
                    allEvents.forEachIndexed { _, eventEntity ->
                        matchParamValue(eventEntity, eventNameParams) {
                            // Compared case-sensitively against the configured values as written,
                            // not against lowerCaseParamsValue.
                            if (eventNameParamsValue.contains(it)) {
                                valueAggregate.add(it)
                            }
                        }
                    }
                    LogUtil.debug("AutoIaaV2Configuration", "SUM, all field exists! sum = ${valueAggregate.sum()}")
                    return valueAggregate
                }
            }
            "AVG" -> {
                if (onlyEventNameExists()) {
                    LogUtil.e("AutoIaaV2Configuration", "AVG, only name field exists! should NOT exists!")
                    // Returns a value of 1, not 0, when no param key is set.
                    return ValueAggregate.ofValue(1F)
                }
                if (eventNameAndParamsExists()) {
                    val allEvents = eventStore().queryEvents(selectedEvent)
                    val valueAggregate = ValueAggregate.ofFormat(paramFormat)
                    // specifiedEventCount counts every queried event, with or without the key, so
                    // the divisor is the total: values 10 and 20 plus two events lacking the key
                    // give a sum of 30 divided by 4.
                    allEvents.forEachIndexed { _, eventEntity ->
                        specifiedEventCount++
                        matchParamValue(eventEntity, eventNameParams) {
                            valueAggregate.add(it)
                        }
                    }
                    LogUtil.debug("AutoIaaV2Configuration", "AVG, name and params field exists! sum = ${valueAggregate.sum()}, count = $specifiedEventCount")
                    // Keeps divide() from getting a zero divisor when the store holds no such
                    // event.
                    return if (specifiedEventCount == 0) {
                        ValueAggregate.ofValue(0F)
                    } else {
                        valueAggregate.divide(specifiedEventCount)
                    }
                }
                if (allParamsExists()) {
                    val allEvents = eventStore().queryEvents(selectedEvent)
                    val valueAggregate = ValueAggregate.ofFormat(paramFormat)

                    // Same divisor rule: events whose value is not in eventNameParamsValue still
                    // count toward the divisor.
                    allEvents.forEachIndexed { _, eventEntity ->
                        specifiedEventCount++
                        matchParamValue(eventEntity, eventNameParams) {
                            if (eventNameParamsValue.contains(it)) {
                                valueAggregate.add(it)
                            }
                        }
                    }
                    LogUtil.debug("AutoIaaV2Configuration", "AVG, all field exists! sum = ${valueAggregate.sum()}, count = $specifiedEventCount")
                    return if (specifiedEventCount == 0) {
                        ValueAggregate.ofValue(0F)
                    } else {
                        valueAggregate.divide(specifiedEventCount)
                    }
                }
            }
        }
        return ValueAggregate.ofValue(0F)
    }

    /**
     * Calls onMatch at most once, with the event's value for the lower-cased paramKey; keys in the
     * parsed map keep their JSON spelling, so a JSON key containing capitals is never found.
     * Empty, unparsable or key-less params skip the callback.
     */
    private fun matchParamValue(event: EventEntity, paramKey: String, onMatch: (String) -> Unit) {
        val paramStr = event.params()
        if (paramStr.isNullOrEmpty()) {
            return
        }
        val params = toMap(paramStr)
        if (params.isNotEmpty()) {
            val paramValue = params[paramKey.lowercase()]
            if (paramValue != null) {
                onMatch(paramValue)
            }
        }
    }

    private fun toMap(paramStr: String): Map<String, String> {
        // The cache key is the whole raw string, so only byte-identical params text reuses a
        // parsed map.
        if (eventMapCache().containsKey(paramStr)) {
            LogUtil.e("AutoIaaV2Configuration", "Event map cache take effect!")
            return eventMapCache()[paramStr]!!
        }
        val params = mutableMapOf<String, String>()
        try {
            // If the text is not a JSON object the constructor throws, nothing is cached and an
            // empty map is returned, so the same bad string is parsed again on every call.
            val jsonObject = JSONObject(paramStr)
            val keys = jsonObject.keys()
            while (keys.hasNext()) {
                val key = keys.next()
                // optString gives numbers, booleans and nested objects as their text form, so
                // every map value is a String.
                val value = jsonObject.optString(key)
                params[key] = value
            }
            eventMapCache()[paramStr] = params
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return params
    }

    /**
     * Recomputes from the event store on every call; condition is matched ignoring case, and any
     * name other than EQ, GT or LT gives false.
     */
    fun isSatisfied(): Boolean {
        val calculated = calculate()
        LogUtil.debug("AutoIaaV2Configuration", "The calculated result is: ${calculated.sum()}")
        when (condition.uppercase()) {
            "EQ" -> {
                LogUtil.debug("AutoIaaV2Configuration", "EQ, condition value: $conditionValue")
                return calculated.equalTo(conditionValue)
            }
            "GT" -> {
                LogUtil.debug("AutoIaaV2Configuration", "GT, condition value: $conditionValue")
                return calculated.greaterThan(conditionValue)
            }
            "LT" -> {
                LogUtil.debug("AutoIaaV2Configuration", "LT, condition value: $conditionValue")
                return calculated.lessThan(conditionValue)
            }
        }
        LogUtil.e("AutoIaaV2Configuration", "${condition.uppercase()}, unexpected!!!")
        return false
    }


    /**
     * Judges one event on its own, without querying the store or reading parent; calculationMode
     * plays no part here.
     */
    fun isSatisfied(event: EventEntity): Boolean {
        if (onlyEventNameExists()) {
            LogUtil.e("AutoIaaV2Configuration", "TOUCH, only name field exists! Satisfied directly!")
            // With no param filter configured, any event passes.
            return true
        }
        if (eventNameAndParamsExists()) {
            val valueAggregate = ValueAggregate.ofFormat(paramFormat)
            // Uses record() rather than add(); if the event lacks the key, nothing is recorded
            // before the comparison.
            matchParamValue(event, eventNameParams) { valueAggregate.record(it) }
            when (condition.uppercase()) {
                "EQ" -> {
                    LogUtil.debug("AutoIaaV2Configuration", "TOUCH, EQ, condition value: $conditionValue")
                    return valueAggregate.equalTo(conditionValue)
                }
                "GT" -> {
                    LogUtil.debug("AutoIaaV2Configuration", "TOUCH, GT, condition value: $conditionValue")
                    return valueAggregate.greaterThan(conditionValue)
                }
                "LT" -> {
                    LogUtil.debug("AutoIaaV2Configuration", "TOUCH, LT, condition value: $conditionValue")
                    return valueAggregate.lessThan(conditionValue)
                }
            }
            LogUtil.e("AutoIaaV2Configuration", "TOUCH, ${condition.uppercase()}, unexpected!!!")
            return false
        }
        if (allParamsExists()) {
            var satisfied = false
            matchParamValue(event, eventNameParams) {
                // Any case-insensitive match sets satisfied; condition and conditionValue are not
                // used in this branch.
                if (lowerCaseParamsValue.contains(it.lowercase())) {
                    satisfied = true
                }
            }
            LogUtil.debug("AutoIaaV2Configuration", "TOUCH, all field exists! satisfied = $satisfied")
            return satisfied
        }
        // Reached only when the key is empty but accepted values are set.
        return false
    }

}

/** Parsed event parameters by their raw JSON, shared by all conditions. */
private val eventMaps = HashMap<String, Map<String, String>>()

/**
 * Returns the shared HashMap; this file never removes entries, so it gains one per distinct
 * parsable params string.
 */
private fun eventMapCache(): MutableMap<String, Map<String, String>> = eventMaps
