/*
 * Runs a cloud algorithm through CloudAlgoFilter under the "combination" path, then derives a
 * white-on-transparent mask from the styled result.
 */
package com.lanrovo.cloudalgo.combination

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import com.lanrovo.component.cloudalgo.filter.CloudAlgoFilter
import com.lanrovo.compoent.cloudalgo.common.CloudErrorCode
import org.json.JSONObject

/** Cloud algorithm plus segmentation: the styled picture and a mask of its pixels that differ from the mask colour. */
object CloudCombination {

    @JvmStatic
    fun doFilter(maskColor: Int?, context: Context?, bitmap: Bitmap?, type: String?, params: JSONObject?): CloudAlgoCombinationResult {
        val map = HashMap<String, String>()
        // Each JSON value is stored through toString, so nested objects arrive as JSON text.
        params?.keys()?.forEach { map[it] = params.get(it).toString() }
        val result = CloudAlgoFilter.doFilter(context, bitmap, type, map, false, "combination")
        val styled = result.bitmap
        // On failure neither bitmap is returned; a missing error code is reported as
        // SERVER_IS_ERROR.
        if (!result.isSuccess || styled == null) return CloudAlgoCombinationResult(null, null, false, result.errorCode ?: CloudErrorCode.SERVER_IS_ERROR)
        val w = styled.width
        val h = styled.height
        val pixels = IntArray(w * h)
        styled.getPixels(pixels, 0, w, 0, 0, w, h)
        // Alpha is forced opaque so only RGB is compared; a null mask colour becomes opaque black.
        val bg = (maskColor ?: Color.TRANSPARENT) or 0xFF000000.toInt()
        // Example: maskColor 0x00FF00 makes bg 0xFF00FF00. Pixel 0x8000FF00 matches and turns
        // transparent; any pixel that differs turns white.
        for (i in pixels.indices) pixels[i] = if ((pixels[i] or 0xFF000000.toInt()) == bg || Color.alpha(pixels[i]) == 0) 0 else Color.WHITE
        val mask = Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888)
        return CloudAlgoCombinationResult(styled, mask, true, null)
    }
}
