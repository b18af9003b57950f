// A stand-in for the native/GL render engine's landmark processor: keeps the sticker and the last face landmarks.
package com.lanrovo.render.engine.landmark;

import com.lanrovo.render.engine.data.StickerConfigInfo;

public class LandmarkProcessor {
    private StickerConfigInfo config;
    private StickerCallback callback;
    private float[][] faces;

    public void setSticker(StickerConfigInfo config, StickerCallback callback) {
        this.config = config;
        this.callback = callback;
    }

    public void setLandmarks(float[][] faces, boolean visible, boolean mirrored) {
        this.faces = visible ? faces : null;
    }
}
