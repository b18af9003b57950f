/*
 * Supplies five preview sticker click event names for the one-day top 10 to 50 percent, as a new
 * array per invoke.
 */
package com.cydelor.iaa.sdk.constant

internal object PreviewEvents : () -> Array<String> {

    /**
     * 预览页面点使用模板数
     */
    override fun invoke(): Array<String> = arrayOf(
        "pre_sticker_click_onedaytop10percent",

        "pre_sticker_click_onedaytop20percent",

        "pre_sticker_click_onedaytop30percent",

        "pre_sticker_click_onedaytop40percent",

        "pre_sticker_click_onedaytop50percent"
    )

}
