/*
 * Supplies five edit-template click event names for the one-day top 10 to 50 percent, as a new
 * array per invoke.
 */
package com.cydelor.iaa.sdk.constant

internal object EditEvents : () -> Array<String> {

    /**
     * 编辑页面使用模板数
     */
    override fun invoke(): Array<String> = arrayOf(
        "edit_template_click_onedaytop10percent",

        "edit_template_click_onedaytop20percent",

        "edit_template_click_onedaytop30percent",

        "edit_template_click_onedaytop40percent",

        "edit_template_click_onedaytop50percent"
    )

}
