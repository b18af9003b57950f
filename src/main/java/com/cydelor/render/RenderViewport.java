package com.cydelor.render;

/** The part of the view the output is drawn into: x, y, width, height in pixels. */
public class RenderViewport {
    public final int x;
    public final int y;
    public final int width;
    public final int height;

    public RenderViewport(int[] viewport) {
        x = viewport[0];
        y = viewport[1];
        width = viewport[2];
        height = viewport[3];
    }
}
