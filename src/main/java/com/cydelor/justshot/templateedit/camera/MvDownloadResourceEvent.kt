/*
 * Event naming a resource, an event type code, and optional extra data.
 */
package com.cydelor.justshot.templateedit.camera

data class MvDownloadResourceEvent(
    val resourceId: String, val eventType: Int,
    var extraType: Int = 1, var extra: String = ""
)
