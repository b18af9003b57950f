/*
 * Returns the split view's maskImg, or null when the component has no view.
 */
package com.calnonex.component.segment

import android.graphics.Bitmap

internal fun saveOrgMask(component: SegmentComponent): Bitmap? = component.splitView?.maskImg
