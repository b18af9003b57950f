// Stands in for the maker's GL blur engine: no GL here, so the blur is worked out on the CPU (a box blur of the source where the mask allows) and kept as a bitmap.
package com.cydelor.blur.render.engine;

import android.content.Context;
import android.graphics.Bitmap;

public class BlurEngine {
    private Bitmap source;
    private Bitmap mask;
    private Bitmap output;
    private boolean openBlur;
    private float blurRadius;
    private int viewWidth;
    private int viewHeight;

    public BlurEngine(Context context) {
    }

    public void loadSourceBitmap(Bitmap bitmap) {
        source = bitmap;
    }

    public void setImageAndWait(Bitmap bitmap) {
        source = bitmap;
        render();
    }

    public void setViewSize(int width, int height) {
        viewWidth = width;
        viewHeight = height;
    }

    public void setOpenBlur(boolean open) {
        openBlur = open;
    }

    public void setBlurRadius(float radius) {
        blurRadius = radius;
    }

    public void setMaskBitmap(Bitmap mask) {
        this.mask = mask;
    }

    /** Blurs the source (box blur of the radius) where the mask is set; the source as it is when blur is off. */
    public void render() {
        if (source == null) {
            output = null;
            return;
        }
        int w = source.getWidth();
        int h = source.getHeight();
        int[] px = new int[w * h];
        source.getPixels(px, 0, w, 0, 0, w, h);
        int r = Math.max(0, Math.round(blurRadius));
        if (openBlur && r > 0) {
            int[] out = new int[w * h];
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    if (mask != null && x < mask.getWidth() && y < mask.getHeight()
                            && (mask.getPixel(x, y) >>> 24) == 0) {
                        out[y * w + x] = px[y * w + x];
                        continue;
                    }
                    int a = 0, rr = 0, g = 0, b = 0, n = 0;
                    for (int dy = Math.max(0, y - r); dy <= Math.min(h - 1, y + r); dy++) {
                        for (int dx = Math.max(0, x - r); dx <= Math.min(w - 1, x + r); dx++) {
                            int c = px[dy * w + dx];
                            a += c >>> 24;
                            rr += (c >> 16) & 0xff;
                            g += (c >> 8) & 0xff;
                            b += c & 0xff;
                            n++;
                        }
                    }
                    out[y * w + x] = (a / n) << 24 | (rr / n) << 16 | (g / n) << 8 | (b / n);
                }
            }
            px = out;
        }
        output = Bitmap.createBitmap(px, w, h, Bitmap.Config.ARGB_8888);
    }

    public void drawToScreen() {
    }

    public void release() {
        source = null;
        mask = null;
        output = null;
    }
}
