package com.lanrovo.camerabase.camera2;

import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.YuvImage;

import java.io.ByteArrayOutputStream;

public final class Camera2Util {
    private Camera2Util() {
    }

    /** Compresses an NV21 frame to JPEG (quality 95); null when it cannot be compressed. */
    public static byte[] yuvToJpeg(byte[] nv21, int width, int height, ByteArrayOutputStream out) {
        if (nv21 == null || width <= 0 || height <= 0) {
            return null;
        }
        out.reset();
        YuvImage image = new YuvImage(nv21, ImageFormat.NV21, width, height, null);
        if (!image.compressToJpeg(new Rect(0, 0, width, height), 95, out)) {
            return null;
        }
        return out.toByteArray();
    }

    /**
     * Maps a rectangle on the preview view (viewWidth x viewHeight, as shown: turned by rotation
     * degrees and mirrored for the front camera) to the sensor's crop region, for focus and
     * metering areas. The result is clamped to the crop region.
     */
    public static Rect calculateFocusArea(RectF viewRect, int viewWidth, int viewHeight, Rect crop,
                                          boolean rear, int rotation) {
        float[] xs = {viewRect.left, viewRect.right};
        float[] ys = {viewRect.top, viewRect.bottom};
        float minX = Float.MAX_VALUE, minY = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
        int rot = ((rotation % 360) + 360) % 360;
        for (float vx : xs) {
            for (float vy : ys) {
                float u = viewWidth == 0 ? 0 : vx / viewWidth;
                float v = viewHeight == 0 ? 0 : vy / viewHeight;
                if (!rear) {
                    u = 1f - u;
                }
                float s;
                float t;
                switch (rot) {
                    case 90:
                        s = v;
                        t = 1f - u;
                        break;
                    case 180:
                        s = 1f - u;
                        t = 1f - v;
                        break;
                    case 270:
                        s = 1f - v;
                        t = u;
                        break;
                    default:
                        s = u;
                        t = v;
                }
                float x = crop.left + s * crop.width();
                float y = crop.top + t * crop.height();
                minX = Math.min(minX, x);
                maxX = Math.max(maxX, x);
                minY = Math.min(minY, y);
                maxY = Math.max(maxY, y);
            }
        }
        Rect out = new Rect(Math.round(minX), Math.round(minY), Math.round(maxX), Math.round(maxY));
        if (!out.intersect(crop)) {
            out.set(crop.centerX(), crop.centerY(), crop.centerX(), crop.centerY());
        }
        return out;
    }

    /** Drops the frame buffers kept for the camera (see CameraXHelper.getImageBytes). */
    public static void releaseByteArrays() {
        com.lanrovo.camerabase.camerax.CameraXHelper.releaseBuffer();
    }
}
