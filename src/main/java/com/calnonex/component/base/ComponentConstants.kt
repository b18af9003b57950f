package com.calnonex.component.base

import android.content.Context
import android.graphics.Color
import java.util.UUID

/**
 * Process-wide values shared by the edit components.
 */
object ComponentConstants {
    const val DEFAULT_SIZE = 0
    @JvmField
    val DEFAULT_MASK_COLOR = Color.parseColor("#80FF4081")

    var aigcHost: String = ""
    var tencentFaceDriverHost: String = ""
    var previewScaleWidth: Float = 1f
    var previewScaleHeight: Float = 1f
    var seqImageLimit: Int = 0
    var viewWidth: Int = 0
        private set
    var viewHeight: Int = 0
        private set
    var cachedWidth: Int = 0
    var cachedHeight: Int = 0

    /** Width / height of the edit view, 1 until a size is set. */
    var aspectRatio: Float = 1f

    fun setViewSize(width: Int, height: Int) {
        viewWidth = width
        viewHeight = height
        aspectRatio = if (width > 0 && height > 0) width.toFloat() / height else 1f
    }

    private const val PREFS = "component_base"
    private const val KEY_USER_ID = "user_id"

    /** An id of this install, made once and kept in the app's preferences. */
    @JvmStatic
    fun getUserId(context: Context): String {
        val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        prefs.getString(KEY_USER_ID, null)?.let { return it }
        val id = UUID.randomUUID().toString().replace("-", "")
        prefs.edit().putString(KEY_USER_ID, id).apply()
        return id
    }
}
