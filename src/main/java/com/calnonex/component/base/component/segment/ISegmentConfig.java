package com.calnonex.component.base.component.segment;

import android.content.Context;

/** How the segment view draws and where cloud segmentation is asked for. */
public interface ISegmentConfig {
    Context getContext();

    int getPaintColor();

    int getCoverColor();

    int getMaskColor();

    float getPaintSize();

    String getSegmentHost();

    /** Smoothing size of the mask edge. */
    int getKsize();
}
