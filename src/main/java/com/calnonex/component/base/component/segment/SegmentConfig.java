/*
 * Holds the drawing colours, brush size, segmentation host and edge smoothing size that a segment
 * view reads through ISegmentConfig. Every value except route is final and set once in the
 * constructor, so changing a colour or the host means building a new instance. Route is the only
 * field that can change afterwards, and it reads 0 until setRoute is called.
 */
package com.calnonex.component.base.component.segment;

import android.content.Context;

/** The settings the static edit component gives the segment component. */
public class SegmentConfig implements ISegmentConfig {
    private final Context context;
    private final int paintColor;
    private final int coverColor;
    private final int maskColor;
    private final float paintSize;
    private final String segmentHost;
    private final int ksize;
    /** Where the request comes from; 0 the segment screen, 1 a template layer. */
    private int route;

    /**
     * No argument is checked here: a null context or host, or a negative paint size, is stored as
     * given and later returned unchanged by its getter.
     */
    public SegmentConfig(Context context, int paintColor, int coverColor, int maskColor,
                         float paintSize, String segmentHost, int ksize) {
        this.context = context;
        this.paintColor = paintColor;
        this.coverColor = coverColor;
        this.maskColor = maskColor;
        this.paintSize = paintSize;
        this.segmentHost = segmentHost;
        this.ksize = ksize;
    }

    @Override public Context getContext() { return context; }
    @Override public int getPaintColor() { return paintColor; }
    @Override public int getCoverColor() { return coverColor; }
    @Override public int getMaskColor() { return maskColor; }
    @Override public float getPaintSize() { return paintSize; }
    @Override public String getSegmentHost() { return segmentHost; }
    @Override public int getKsize() { return ksize; }

    public int getRoute() { return route; }

    /**
     * Any int is stored, not only 0 or 1.
     */
    public void setRoute(int route) { this.route = route; }
}
