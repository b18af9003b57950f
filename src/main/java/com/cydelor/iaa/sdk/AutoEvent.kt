/*
 * Describes an auto event for a country and judges its condition group. Any satisfied OR condition
 * decides the result at once; otherwise every AND condition must hold.
 */
package com.cydelor.iaa.sdk

import androidx.annotation.Keep
import com.cydelor.common.utils.LogUtil

@Keep
data class AutoEvent(
    val country: String,
    val eventName: String,
    val conditionsGroup: List<Condition>
) {

    fun isSatisfied(): Boolean {
        LogUtil.d("AutoIaaV2Configuration", "To judge ${eventName}")
        val orConditions = ArrayList<Condition>()
        val andConditions = ArrayList<Condition>()
        for (it in conditionsGroup) {
            // Only relation 0 means AND; any other value, such as 1 or -1, is treated as OR.
            if (it.conditionRelation == 0) {
                andConditions.add(it)
                LogUtil.d("AutoIaaV2Configuration", "AND condition " + it.selectEventName)
            } else {
                orConditions.add(it)
                LogUtil.d("AutoIaaV2Configuration", "OR condition " + it.selectEventName)

            }
        }
        // find stops at the first satisfied OR condition, so later ones are never evaluated.
        val findSatisfiedOr = orConditions.find {
            it.isSatisfied()
        } != null
        if (findSatisfiedOr) {
            return true
        } else {
            LogUtil.d("AutoIaaV2Configuration", "OR condition NOT satisfied!!!")
        }
        // With no AND conditions this is true only when there are no OR conditions either, so an
        // empty group passes.
        val satisfiedAnd = if (andConditions.isEmpty()) {
            orConditions.isEmpty()
        } else {
            // Example: one unsatisfied OR plus two satisfied AND conditions gives true.
            andConditions.all {
                it.isSatisfied()
            }
        }
        return satisfiedAnd
    }
}
