/*
 * Finds faces for the makeup engine with the native tracker in place of the system detector.
 * findFaces turns the bitmap into NV21 bytes, passes them to the tracker, and turns each tracked
 * rectangle into a Face. The painting in the superclass then places makeup from that Face.
 */
package com.cydelor.advanceditor.editbase.engine;

import android.content.Context;
import android.graphics.Bitmap;

import com.cydelor.rttracker.FaceTracker;
import com.cydelor.rttracker.RTResultFace;
import com.cydelor.rttracker.TrackInput;

import java.util.ArrayList;
import java.util.List;

/** The makeup engine that finds faces with the native face tracker; without the tracker it finds none. */
public class RtFacialOutlineMakeupEngine extends FacialOutlineMakeupEngine {
    private final FaceTracker tracker;

    public RtFacialOutlineMakeupEngine(Context context) {
        super(context);
        tracker = new FaceTracker(context);
        // Switches the tracker to image mode once, at construction, before any track call.
        tracker.setImageMode(true);
    }

    @Override
    public boolean isAvailable() {
        return tracker.isAvailable();
    }

    @Override
    protected List<Face> findFaces(Bitmap bitmap) {
        List<Face> found = new ArrayList<>();
        // Without the native tracker the engine reports no faces instead of falling back to the
        // system detector.
        if (!tracker.isAvailable()) {
            return found;
        }
        TrackInput input = new TrackInput();
        // Both sides are cut to even numbers, which 4:2:0 chroma needs. A 641×481 bitmap is read
        // as 640×480, and its last column and row are dropped.
        input.width = bitmap.getWidth() & ~1;
        input.height = bitmap.getHeight() & ~1;
        input.data = nv21(bitmap, input.width, input.height);
        RTResultFace result = tracker.track(input);
        float[] rects = result.getFaceRect();
        for (int i = 0; i < result.getFaceCount() && rects != null; i++) {
            // The tracker gives four floats per face, read here as left, top, right, bottom. For
            // the rect 100, 200, 350 the width is 250, eyes is 100, x is 225 and y is 300.
            float width = rects[i * 4 + 2] - rects[i * 4];
            float eyes = width / 2.5f;
            found.add(new Face((rects[i * 4] + rects[i * 4 + 2]) / 2f, rects[i * 4 + 1] + width * 0.4f, eyes));
        }
        return found;
    }

    private static byte[] nv21(Bitmap bitmap, int width, int height) {
        int[] argb = new int[width * height];
        bitmap.getPixels(argb, 0, width, 0, 0, width, height);
        // Full-size luma comes first, then one interleaved chroma pair for each 2×2 block. For
        // 640×480 that is 307200 + 153600 = 460800 bytes.
        byte[] yuv = new byte[width * height * 3 / 2];
        int uv = width * height;
        for (int j = 0; j < height; j++) {
            for (int i = 0; i < width; i++) {
                int c = argb[j * width + i];
                int r = (c >> 16) & 0xff, g = (c >> 8) & 0xff, b = c & 0xff;
                yuv[j * width + i] = (byte) Math.max(0, Math.min(255, ((66 * r + 129 * g + 25 * b + 128) >> 8) + 16));
                // Each chroma pair is taken from the block's top-left pixel only, without
                // averaging. V is written before U, which is the NV21 order.
                if (j % 2 == 0 && i % 2 == 0) {
                    yuv[uv++] = (byte) Math.max(0, Math.min(255, ((112 * r - 94 * g - 18 * b + 128) >> 8) + 128));
                    yuv[uv++] = (byte) Math.max(0, Math.min(255, ((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128));
                }
            }
        }
        return yuv;
    }
}
