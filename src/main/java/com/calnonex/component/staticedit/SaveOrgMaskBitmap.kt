/*
 * Returns the editor's thumbnail mask path for the original mask bitmap, possibly null.
 */
package com.calnonex.component.staticedit

import android.graphics.Bitmap

internal fun saveOrgMaskBitmap(cutoutEditInterface: CutoutEditInterface, orgMaskBitmap: Bitmap): String? {
    return cutoutEditInterface.getThumbMaskPath(orgMaskBitmap)
}
