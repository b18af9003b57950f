package com.cydelor.render.source;

import android.graphics.Point;

/** One input frame of the render engine: NV21 bytes (camera) or a texture (video), by kind. */
public class RenderSource {
    public int type;
    public byte[] data;
    public Point size = new Point();
    public int format;
    public int textureId;

    public RenderSource(int type) {
        this.type = type;
    }
}
