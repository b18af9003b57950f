/*
 * Input that describes a resource: its package and course paths, camera facing, hand-detect flag
 * and preview size.
 */
package com.cydelor.fxcapture.contract;

import android.graphics.Point;

public interface FxResInfo {
    String getResPath();
    String getCoursePath();
    boolean isFrontCamera();
    boolean isHandDetect();
    Point getPreviewSize();
}
