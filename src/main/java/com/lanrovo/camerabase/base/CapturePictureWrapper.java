/*
 * cropPicture decodes a JPEG, asks CameraSizeUtil for the centred clip size, reads those pixels
 * and frees the bitmap, then converts them to NV21. The getters return the result of the last
 * call. Every call clears the earlier result first, so a failed decode leaves a null crop and a
 * 0x0 size. Each call replaces the fields, so results must be read before the next one.
 */
package com.lanrovo.camerabase.base;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;

/**
 * Turns a taken JPEG into the centred part with the clip ratio (long:short as ratio.x:ratio.y), as
 * NV21 bytes with even sides.
 */
public class CapturePictureWrapper {
    private byte[] nv21Crop;
    private int cropWidth;
    private int cropHeight;

    public void cropPicture(byte[] jpeg, Point ratio) {
        // Cleared before decoding, so stale data from an earlier picture never survives a failure.
        nv21Crop = null;
        cropWidth = 0;
        cropHeight = 0;
        // A null array or bytes that do not decode give a null bitmap, and the crop stays empty.
        Bitmap bmp = jpeg == null ? null : BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        if (bmp == null) {
            return;
        }
        Size clip = CameraSizeUtil.calcPreviewClipSize(new Size(bmp.getWidth(), bmp.getHeight()), ratio);
        // Offsets are rounded down to even so each 2x2 chroma block starts on even rows and
        // columns of the source. For example, a 4000x3000 picture at 16:9 clips to 4000x2250, and
        // y = 375 & ~1 = 374.
        int x = ((bmp.getWidth() - clip.mWidth) / 2) & ~1;
        int y = ((bmp.getHeight() - clip.mHeight) / 2) & ~1;
        int[] argb = new int[clip.mWidth * clip.mHeight];
        // The stride equals the clip width, so the rows are packed with no gaps.
        bmp.getPixels(argb, 0, clip.mWidth, x, y, clip.mWidth, clip.mHeight);
        // Frees the bitmap's pixels; bmp is not used after this.
        bmp.recycle();
        nv21Crop = argbToNv21(argb, clip.mWidth, clip.mHeight);
        cropWidth = clip.mWidth;
        cropHeight = clip.mHeight;
    }

    /** BT.601 limited-range conversion; one V,U pair per 2x2 block, from its top-left pixel. */
    static byte[] argbToNv21(int[] argb, int width, int height) {
        // width*height bytes of Y, then half as many of interleaved V,U. The even sides from
        // calcPreviewClipSize make this size exact.
        byte[] out = new byte[width * height * 3 / 2];
        int uv = width * height;
        for (int j = 0; j < height; j++) {
            for (int i = 0; i < width; i++) {
                int c = argb[j * width + i];
                int r = (c >> 16) & 0xff;
                int g = (c >> 8) & 0xff;
                int b = c & 0xff;
                // For white (255, 255, 255): (220 * 255 + 128) >> 8 = 219, plus 16 gives 235.
                int yv = ((66 * r + 129 * g + 25 * b + 128) >> 8) + 16;
                out[j * width + i] = (byte) Math.max(0, Math.min(255, yv));
                if ((j & 1) == 0 && (i & 1) == 0) {
                    // The U and V weights each sum to 0, so any grey, white included, gives 128
                    // for both.
                    int u = ((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128;
                    int v = ((112 * r - 94 * g - 18 * b + 128) >> 8) + 128;
                    // Chroma row j/2 starts width bytes after the previous one. Since i is even,
                    // the pair sits at columns i and i+1.
                    int k = uv + (j / 2) * width + i;
                    // V comes before U, which is the NV21 order.
                    out[k] = (byte) Math.max(0, Math.min(255, v));
                    out[k + 1] = (byte) Math.max(0, Math.min(255, u));
                }
            }
        }
        return out;
    }

    public byte[] getNv21Crop() {
        return nv21Crop;
    }

    public int getCropWidth() {
        return cropWidth;
    }

    public int getCropHeight() {
        return cropHeight;
    }
}
