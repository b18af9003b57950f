// A stand-in for the native/GL render engine's sticker particle engine: emits no particles.
package com.lanrovo.render.engine.particle;

import android.content.Context;

import java.util.List;

public class StickerParticleEngine {
    private float[][] landmarks;

    public StickerParticleEngine(Context context, String source, List<String> particleInfos) {
    }

    public void setLandMarks(float[][] faces, int height, int width, boolean mirrored) { landmarks = faces; }
    public void draw(float[][] points) { }
    public void drawCache() { }
    public void onPause() { }
    public void release() { landmarks = null; }
}
