// A stand-in for the native/GL render engine's watermark renderer: keeps the watermark, draws nothing.
package com.lanrovo.render.engine.renderer;

import android.graphics.Bitmap;

import com.cydelor.mediabridgelib.gles.Texture;

public class WatermarkRenderer {
    private Bitmap watermark;
    private float[] matrix;
    private Texture texture;

    public void setWatermarkBitmap(Bitmap bitmap) { watermark = bitmap; }
    public void setWatermarkMatrix(float[] matrix) { this.matrix = matrix; }
    public void setTexture(Texture texture) { this.texture = texture; }
    public void draw() { }
    public void recycle() { watermark = null; texture = null; }
}
