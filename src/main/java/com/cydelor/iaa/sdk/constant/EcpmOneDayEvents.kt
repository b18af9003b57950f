/*
 * Supplies nine one-day ad eCPM event names, top 10 to top 90 percent in steps of ten; each invoke
 * builds a new array.
 */
package com.cydelor.iaa.sdk.constant

internal object EcpmOneDayEvents : () -> Array<String> {
    override fun invoke(): Array<String> = arrayOf(
        "adecpm_oneday_top10percent",

        "adecpm_oneday_top20percent",

        "adecpm_oneday_top30percent",

        "adecpm_oneday_top40percent",

        "adecpm_oneday_top50percent",

        "adecpm_oneday_top60percent",

        "adecpm_oneday_top70percent",

        "adecpm_oneday_top80percent",

        "adecpm_oneday_top90percent",
    )
}
