/*
 * Returns the split view's saved bitmap, or null when the component has no view.
 */
package com.calnonex.component.segment

import android.graphics.Bitmap

internal fun saveResult(component: SegmentComponent): Bitmap? = component.splitView?.saveBitmap()
