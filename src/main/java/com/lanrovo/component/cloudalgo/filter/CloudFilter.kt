package com.lanrovo.component.cloudalgo.filter

import android.content.Context
import android.graphics.Bitmap
import com.lanrovo.compoent.cloudalgo.common.CloudResult

/**
 * A stand-in for the cloud style service (the vendor's server renders the styled picture). That
 * service can't be reached here, so every request answers a failed result without a picture; the
 * screens then show their "network unavailable" message.
 */
object CloudFilter {
    @JvmStatic
    fun processStyle(context: Context, bitmap: Bitmap, style: String?, path: String): CloudResult =
        CloudResult(null, false, null)

    @JvmStatic
    fun processStyleWithParams(
        context: Context,
        bitmap: Bitmap,
        algorithm: String,
        params: HashMap<String, String>,
        path: String
    ): CloudResult = CloudResult(null, false, null)
}
