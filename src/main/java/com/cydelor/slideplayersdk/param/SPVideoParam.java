package com.cydelor.slideplayersdk.param;

import android.graphics.RectF;

/**
 * A video placed on a layer of a slide: the file (or image) shown, its thumbnail, the part of the
 * source used (start and length in seconds) and the crop of the frame.
 */
public class SPVideoParam {
    public int layerId;
    public String resId;
    public String path;
    public String thumbPath;
    public float resStart;
    public float resDuration;
    public RectF cropArea;

    @Override
    public String toString() {
        return "SPVideoParam{layer=" + layerId + ", res=" + resId + ", path=" + path + ", start=" + resStart
                + ", duration=" + resDuration + ", crop=" + cropArea + "}";
    }
}
