/*
 * Returns the split view's maskResultImg, or null when the component has no view.
 */
package com.calnonex.component.segment

import android.graphics.Bitmap

internal fun saveMask(component: SegmentComponent): Bitmap? = component.splitView?.maskResultImg
