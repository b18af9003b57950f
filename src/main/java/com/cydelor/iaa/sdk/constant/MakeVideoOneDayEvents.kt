/*
 * Supplies five home make-video click event names for the one-day top 10 to 50 percent; every
 * invoke builds a new array.
 */
package com.cydelor.iaa.sdk.constant

internal object MakeVideoOneDayEvents : () -> Array<String> {

    /**
     * 点击首页makevideo的次数
     */
    override fun invoke(): Array<String> = arrayOf(
        "home_makevideo_click_onedaytop10percent",

        "home_makevideo_click_onedaytop20percent",

        "home_makevideo_click_onedaytop30percent",

        "home_makevideo_click_onedaytop40percent",

        "home_makevideo_click_onedaytop50percent",

        )

}
