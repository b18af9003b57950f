/*
 * Turns a CloudBean into a cloud processing request for the given action type. Types 5, 6, 7 and
 * 10 each call CloudFilter on the "algo/v1/pic/style" path; any other type yields null. The style
 * field is sent either as the style name itself or as a named parameter, and emotion is added only
 * when it is non-empty. StyleRequestBuilder wraps the extension so it can be called with the bean
 * as an argument.
 */
package com.cydelor.justshot.templateedit.bean

import android.content.Context
import android.graphics.Bitmap
import android.text.TextUtils
import com.lanrovo.compoent.cloudalgo.common.CloudResult
import com.lanrovo.component.cloudalgo.filter.CloudFilter
import com.calnonex.component.base.component.static_edit.ActionType
import java.util.HashMap

/**
 * Builds the cloud style request for this bean according to the action type; null for unsupported types.
 */
fun CloudBean.buildStyleRequest(
    context: Context,
    type: Int,
    bitmap: Bitmap
): CloudResult? {
    val bean = this
    return when (type) {
        // Type 5 sends the style string directly as the style name, with no extra parameters.
        5 -> {
            CloudFilter.processStyle(context, bitmap, bean.style, "algo/v1/pic/style")
        }
        // Type 7 runs "genderTrans". style becomes the gender parameter, and each parameter is
        // left out when its value is empty, so an empty bean sends an empty map.
        7 -> {
            val params = HashMap<String, String>()
            if (!TextUtils.isEmpty(bean.style)) {
                params["gender"] = "" + bean.style
            }
            bean.emotion?.takeIf { !it.isNullOrEmpty() }?.let {
                params["emotion"] = it
            }
            CloudFilter.processStyleWithParams(
                context,
                bitmap,
                "genderTrans",
                params,
                "algo/v1/pic/style"
            )
        }
        // Type 6 runs "ageTrans". It uses the same rules as type 7, but style is sent as the age
        // parameter.
        6 -> {
            val params = HashMap<String, String>()
            if (!TextUtils.isEmpty(bean.style)) {
                params["age"] = "" + bean.style
            }
            bean.emotion?.takeIf { !it.isNullOrEmpty() }?.let {
                params["emotion"] = it
            }
            CloudFilter.processStyleWithParams(
                context,
                bitmap,
                "ageTrans",
                params,
                "algo/v1/pic/style"
            )
        }
        // Type 10 checks for the whole-cartoon type first: that style is sent as a plain style
        // name, and every other value goes to "ganStyle" as effectType.
        10 -> {
            if (bean.style == ActionType.WHOLE_CARTOON.type) {
                CloudFilter.processStyle(context, bitmap, bean.style, "algo/v1/pic/style")
            } else {
                val params = HashMap<String, String>()
                if (!TextUtils.isEmpty(bean.style)) {
                    params["effectType"] = bean.style
                }
                CloudFilter.processStyleWithParams(
                    context,
                    bitmap,
                    "ganStyle",
                    params,
                    "algo/v1/pic/style"
                )
            }
        }
        else -> null
    }
}

/** Entry point for callers that pass the bean as an argument. */
object StyleRequestBuilder {
    @JvmStatic
    fun buildStyleRequest(bean: CloudBean, context: Context, type: Int, bitmap: Bitmap): CloudResult? =
        bean.buildStyleRequest(context, type, bitmap)
}
