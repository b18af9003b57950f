/*
 * Judges one condition from its secondary conditions. Without a TOUCH mode, each secondary
 * condition is checked on its own. With one, stored events for selectEventName are loaded, and a
 * single event must meet every secondary condition.
 */
package com.cydelor.iaa.sdk

import androidx.annotation.Keep
import com.cydelor.common.utils.LogUtil
import java.util.Locale

@Keep
data class Condition(
    val selectEventName: String,
    val conditionRelation: Int,
    val eventParams: List<SecondaryCondition>
) {
    /**
     * Declared outside the primary constructor, so equals, hashCode and copy ignore it.
     */
    var parent: AutoEvent? = null

    fun isSatisfied(): Boolean {
        // The match is case-insensitive under Locale.ROOT. One TOUCH entry switches every
        // secondary condition to per-event checking.
        val needTouch = eventParams.any { it.calculationMode.uppercase(Locale.ROOT) == "TOUCH" }
        if (!needTouch) {
            // An empty eventParams list makes all return true.
            return eventParams.all { secondary ->
                secondary.isSatisfied()
            }
        } else {
            val events =
                eventsDao.queryByKey(selectEventName)
            if (events.isEmpty()) {
                return false
            }
            for (eventEntity in events) {
                LogUtil.d(
                    "AutoIaaV2Configuration",
                    "-------------------"
                )
                // All secondary conditions must hold for the same event. If event A meets only the
                // first of two and event B only the second, the result is false.
                val allSatisfied = eventParams.all { secondary ->
                    secondary.isSatisfied(eventEntity)
                }
                if (allSatisfied) {
                    LogUtil.d(
                        "AutoIaaV2Configuration",
                        "Event ${eventEntity} satisfy all secondary condition!"
                    )
                    return true
                }
            }
        }
        return false
    }
}
