package com.cydelor.iaa.sdk

import com.cydelor.common.utils.LogUtil

/**
 * A number built up from event parameter values: a count, a fixed value, or a sum of the values
 * added. With an integer format ("INT", "INTEGER", "LONG") each value is read as a whole number;
 * otherwise as a decimal. Values that are no number are skipped.
 */
class ValueAggregate private constructor(private val integral: Boolean, private var total: Double) {

    companion object {
        fun ofCount(count: Int) = ValueAggregate(true, count.toDouble())

        fun ofValue(value: Float) = ValueAggregate(false, value.toDouble())

        fun ofFormat(format: String?) =
            ValueAggregate(format?.uppercase() in setOf("INT", "INTEGER", "LONG"), 0.0)
    }

    private fun parse(value: String): Double? {
        val number = value.trim().toDoubleOrNull()
        if (number == null) {
            LogUtil.w("ValueAggregate", "not a number: $value")
            return null
        }
        return if (integral) number.toLong().toDouble() else number
    }

    /** Adds the value to the sum. */
    fun add(value: String) {
        parse(value)?.let { total += it }
    }

    /** Takes the value as the whole result. */
    fun record(value: String) {
        parse(value)?.let { total = it }
    }

    fun sum(): Double = total

    /** The mean over count items. */
    fun divide(count: Int): ValueAggregate = ValueAggregate(false, if (count == 0) 0.0 else total / count)

    fun equalTo(value: Double): Boolean = total == value

    fun greaterThan(value: Double): Boolean = total > value

    fun lessThan(value: Double): Boolean = total < value

    override fun toString(): String = "ValueAggregate(total=$total)"
}
