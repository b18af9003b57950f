package com.cydelor.facesegment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

/**
 * The segmentation engine behind FaceSegmentView. It holds the images the view asks it to keep
 * (0 the source, 1 the cut-out mask, 2 the mask a bokeh starts from) and does the pixel work:
 * applying a mask, covering the uncovered part, and the bokeh blur. There is no segmentation model
 * here, so cutout keeps the mask it is given (the view starts it fully covered) and the user's
 * brush and eraser shape it.
 */
public class FaceSegmentEngine {
    private final Bitmap[] slots = new Bitmap[3];

    public FaceSegmentEngine(Context context) {
    }

    /** Keeps the source (slot 0) and the mask as the cut-out result (slot 1). */
    public boolean cutout(Bitmap source, Bitmap mask) {
        if (source == null || source.isRecycled() || mask == null || mask.isRecycled()) {
            return false;
        }
        setBitmap(source, 0);
        setBitmap(mask, 1);
        return true;
    }

    /** Stores a copy of the bitmap in a slot. */
    public void setBitmap(Bitmap bitmap, int index) {
        if (slots[index] != null && !slots[index].isRecycled()) {
            slots[index].recycle();
        }
        slots[index] = bitmap == null ? null : bitmap.copy(Bitmap.Config.ARGB_8888, true);
    }

    /** Draws the slot's image into dst (scaled to it); false when the slot is empty. */
    public boolean getBitmap(Bitmap dst, int index) {
        Bitmap src = slots[index];
        if (src == null || src.isRecycled() || dst == null || !dst.isMutable()) {
            return false;
        }
        dst.eraseColor(Color.TRANSPARENT);
        Canvas canvas = new Canvas(dst);
        canvas.scale(dst.getWidth() / (float) src.getWidth(), dst.getHeight() / (float) src.getHeight());
        canvas.drawBitmap(src, 0, 0, null);
        return true;
    }

    /** Keeps each pixel as far as the mask covers it: the mask's alpha becomes the pixel's alpha. */
    public static void apply(int[] colors, Bitmap mask) {
        int w = mask.getWidth();
        int h = mask.getHeight();
        int n = Math.min(colors.length, w * h);
        int[] m = new int[w * h];
        mask.getPixels(m, 0, w, 0, 0, w, h);
        for (int i = 0; i < n; i++) {
            int a = Color.alpha(colors[i]) * Color.alpha(m[i]) / 255;
            colors[i] = (a << 24) | (colors[i] & 0x00FFFFFF);
        }
    }

    /** Paints coverColor over the part of the bitmap that the mask leaves uncovered. */
    public static void apply(Bitmap bitmap, Bitmap mask, int coverColor) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        if (mask.getWidth() != w || mask.getHeight() != h || !bitmap.isMutable()) {
            return;
        }
        int[] px = new int[w * h];
        int[] m = new int[w * h];
        bitmap.getPixels(px, 0, w, 0, 0, w, h);
        mask.getPixels(m, 0, w, 0, 0, w, h);
        for (int i = 0; i < px.length; i++) {
            float keep = Color.alpha(m[i]) / 255f;
            px[i] = blend(coverColor, px[i], keep);
        }
        bitmap.setPixels(px, 0, w, 0, 0, w, h);
    }

    private static int blend(int cover, int pixel, float keep) {
        float ca = Color.alpha(cover) / 255f * (1f - keep);
        int r = Math.round(Color.red(pixel) * (1 - ca) + Color.red(cover) * ca);
        int g = Math.round(Color.green(pixel) * (1 - ca) + Color.green(cover) * ca);
        int b = Math.round(Color.blue(pixel) * (1 - ca) + Color.blue(cover) * ca);
        return Color.argb(Color.alpha(pixel), r, g, b);
    }

    /**
     * Blurs the whole image with the lens shape in kernel (a square of weights, one byte each; an
     * empty or odd-sized kernel means a disk) stretched to a size that grows with strength. The view keeps the
     * subject sharp by drawing the masked part from its backup on top.
     */
    public void processBokehEffect(Bitmap image, Bitmap mask, byte[] kernel, int radius) {
        if (image == null || !image.isMutable() || radius <= 0) {
            return;
        }
        int w = image.getWidth();
        int h = image.getHeight();
        int k = kernel == null ? 0 : (int) Math.round(Math.sqrt(kernel.length));
        // radius is the view's 0..100 strength; at 100 the lens spans 1/16 of the shorter side, at most 24 px.
        int r = Math.max(1, Math.min(24, Math.round(radius * Math.min(w, h) / 1600f)));
        int size = 2 * r + 1;
        float[] weights = new float[size * size];
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                float wgt;
                if (k > 0 && k * k == kernel.length) {
                    int kx = x * k / size;
                    int ky = y * k / size;
                    wgt = (kernel[ky * k + kx] & 0xFF) / 255f;
                } else {
                    int dx = x - r, dy = y - r;
                    wgt = dx * dx + dy * dy <= r * r ? 1f : 0f;
                }
                weights[y * size + x] = wgt;
            }
        }
        int[] src = new int[w * h];
        int[] dst = new int[w * h];
        image.getPixels(src, 0, w, 0, 0, w, h);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                float sa = 0, sr = 0, sg = 0, sb = 0, sum = 0;
                for (int j = -r; j <= r; j++) {
                    int yy = Math.min(h - 1, Math.max(0, y + j));
                    for (int i = -r; i <= r; i++) {
                        float wgt = weights[(j + r) * size + (i + r)];
                        if (wgt == 0) continue;
                        int c = src[yy * w + Math.min(w - 1, Math.max(0, x + i))];
                        sa += Color.alpha(c) * wgt;
                        sr += Color.red(c) * wgt;
                        sg += Color.green(c) * wgt;
                        sb += Color.blue(c) * wgt;
                        sum += wgt;
                    }
                }
                dst[y * w + x] = sum == 0 ? src[y * w + x]
                        : Color.argb(Math.round(sa / sum), Math.round(sr / sum), Math.round(sg / sum), Math.round(sb / sum));
            }
        }
        image.setPixels(dst, 0, w, 0, 0, w, h);
    }

    public void release() {
        for (int i = 0; i < slots.length; i++) {
            if (slots[i] != null && !slots[i].isRecycled()) {
                slots[i].recycle();
            }
            slots[i] = null;
        }
    }
}
