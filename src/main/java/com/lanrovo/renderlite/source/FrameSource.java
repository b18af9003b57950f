package com.lanrovo.renderlite.source;

import android.graphics.Point;

/** An input of the engine: a texture (OES for camera textures) of the given size. */
public class FrameSource {
    /** Which input slot the source goes to. */
    public int slot;
    public int textureId;
    public boolean isOesTexture;
    public Point size = new Point();

    public FrameSource() {
    }

    public FrameSource(int slot) {
        this.slot = slot;
    }
}
