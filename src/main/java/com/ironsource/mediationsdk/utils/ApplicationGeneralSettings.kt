/*
 * Holds an external event reporting flag, on by default, and the endpoint it uses, which also has
 * a default.
 */
package com.ironsource.mediationsdk.utils

data class ApplicationGeneralSettings(val isExternalArmEventsEnabled: Boolean = true,
                                      val externalArmEventsUrl: String ="http://outcome-arm-ext-med-ext.sonic-us.supersonicads.com/aemData") {
}
