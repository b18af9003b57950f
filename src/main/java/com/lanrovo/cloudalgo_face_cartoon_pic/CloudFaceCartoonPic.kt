package com.lanrovo.cloudalgo_face_cartoon_pic

import android.content.Context
import android.graphics.Bitmap
import com.lanrovo.component.cloudalgo.filter.CloudAlgoFilter
import com.lanrovo.compoent.cloudalgo.common.CloudResult

/** The face cartoon cloud algorithm, in its normal or its alternative style. */
object CloudFaceCartoonPic {

    @JvmStatic
    fun doFilter(context: Context?, bitmap: Bitmap?, isNormal: Boolean, isSync: Boolean): CloudResult =
        CloudAlgoFilter.doFilter(context, bitmap, if (isNormal) "0" else "1", mapOf("sync" to isSync.toString()), false, "face_cartoon_pic")
}
