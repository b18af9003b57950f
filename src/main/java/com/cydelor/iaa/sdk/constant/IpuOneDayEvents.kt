/*
 * Supplies nine one-day ad show event names, top 10 to top 90 percent in steps of ten, as a new
 * array built on each invoke.
 */
package com.cydelor.iaa.sdk.constant

internal object IpuOneDayEvents : () -> Array<String> {
    override fun invoke(): Array<String> = arrayOf(
        "adshow_oneday_top10percent",

        "adshow_oneday_top20percent",

        "adshow_oneday_top30percent",

        "adshow_oneday_top40percent",

        "adshow_oneday_top50percent",

        "adshow_oneday_top60percent",

        "adshow_oneday_top70percent",

        "adshow_oneday_top80percent",

        "adshow_oneday_top90percent",
    )
}
