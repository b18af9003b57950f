/*
 * Helpers for template editing that size bitmaps, create directories and build CloudBean objects,
 * with no shared state. limitBitmapSize caps the longer side of a bitmap at 1920 px.
 * scaleBitmapToSource stretches a processed bitmap back to the source bitmap's exact width and
 * height when the processed one was shrunk to 640 px or less. buildCloudBean copies a TemplateItem
 * into a CloudBean and fills the unused slots with empty strings and false.
 */
package com.cydelor.justshot.templateedit.utils

import android.graphics.Bitmap
import android.graphics.Matrix

import com.cydelor.justshot.template.bean.TemplateItem
import com.cydelor.justshot.templateedit.bean.CloudBean
import com.cydelor.shop.util.ShopConfig

import java.io.File

object TemplateEditUtils {
fun scaleBitmapToSource(sourceBm: Bitmap, handleBm: Bitmap): Bitmap {
    var reBitmap = handleBm;
    val bmWidth = reBitmap.width
    val bmHeight = reBitmap.height
    val originWidth = sourceBm.width
    val originHeight = sourceBm.height
    // Orientation comes from the handled bitmap alone, and a square one counts as portrait, so its
    // height is the side that gets checked.
    val isLandscape = bmWidth > bmHeight
    // Only scale back when the handled bitmap was reduced to 640 px or less while the source is larger
    if (if (isLandscape) bmWidth > 640 || originWidth <= 640 else bmHeight > 640 || originHeight <= 640) {
        return reBitmap
    }

    val matrix = Matrix()
    // Each axis gets its own factor, so the result matches the source size even when the aspect
    // ratios differ; 640x480 against 1920x1080 gives 3.0 by 2.25.
    matrix.postScale(1f * originWidth / bmWidth, 1f * originHeight / bmHeight)
    reBitmap = Bitmap.createBitmap(reBitmap, 0, 0, bmWidth, bmHeight, matrix, true)
    return reBitmap
}

fun limitBitmapSize(sourceBm: Bitmap): Bitmap {
    val bmWidth = sourceBm.width
    val bmHeight = sourceBm.height

    var targetWidth = 0f
    var targetHeight = 0f
    var exceedFlag = false
    // A square bitmap matches neither branch and is returned unchanged at any size.
    if (bmWidth > bmHeight) {
        if (bmWidth > 1920) {
            targetWidth = 1920f
            // Keeps the aspect ratio with float math: 3840x2160 becomes 1920 by 1080.
            targetHeight = targetWidth / bmWidth * bmHeight
            exceedFlag = true
        }
    } else if (bmWidth < bmHeight) {
        if (bmHeight > 1920) {
            targetHeight = 1920f
            targetWidth = targetHeight / bmHeight * bmWidth
            exceedFlag = true
        }
    }

    if (exceedFlag) {
        val scaleWidth = targetWidth / bmWidth
        val scaleHeight = targetHeight / bmHeight
        val matrix = Matrix()
        matrix.postScale(scaleWidth, scaleHeight)
        return Bitmap.createBitmap(sourceBm, 0, 0, bmWidth, bmHeight, matrix, true)
    }
    return sourceBm
}

fun ensureParentDirs(file: File) {
    // Parents are created only when the file itself is absent, and the mkdirs result is ignored.
    if (!file.exists() && file.parentFile != null) {
        file.parentFile?.mkdirs()
    }
}


fun buildCloudBean(
    item: TemplateItem,
    temlateType: String?,
    isBaseTemplate: Boolean,
    isV2Template: Boolean
): CloudBean {
    return CloudBean(
        item.resId,
        ShopConfig.getErpResourceValueName(item.resShowName),
        "",
        item.v1PreviewUrl ?: "",
        ShopConfig.getErpResourceValueName(item.resShowName),
        (temlateType ?: item.extraObject?.styleName) ?: "",
        "",
        "",
        false,
        item.isChargeLevel1,
        item.chargeLevel,
        isBaseTemplate,
        isV2Template
    )
}
}
