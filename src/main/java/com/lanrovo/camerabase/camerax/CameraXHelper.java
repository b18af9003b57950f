/*
 * Helpers for the CameraX path: rotation arithmetic for pictures, the display's current rotation,
 * mapping the Flash option to CameraX's FlashMode, and copying YUV_420_888 frames into NV21. The
 * NV21 array is one static field guarded by the class lock. getImageBytes fills it and
 * releaseBuffer drops it, so a caller that keeps the returned array sees it overwritten by the
 * next frame of the same size.
 */
package com.lanrovo.camerabase.camerax;

import android.content.Context;
import android.view.Surface;
import android.view.WindowManager;

import androidx.camera.core.FlashMode;
import androidx.camera.core.ImageProxy;

import com.lanrovo.camerabase.options.Facing;
import com.lanrovo.camerabase.options.Flash;

import java.nio.ByteBuffer;

public final class CameraXHelper {
    private static byte[] buffer;

    private CameraXHelper() {
    }

    /** The rotation a picture needs: sensor plus device for the back camera, minus for the front. */
    public static int calcPictureRotation(Facing facing, int rotCamera, int rotDevice) {
        if (facing == Facing.FRONT) {
            // Front example: sensor 270, device 90 gives (270 - 90 + 360) % 360 = 180.
            return (rotCamera - rotDevice + 360) % 360;
        }
        // Back example: sensor 90, device 270 gives 360 % 360 = 0.
        return (rotCamera + rotDevice) % 360;
    }

    public static int getTargetRotation(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Without a WindowManager, the display is treated as unrotated.
        return wm == null ? Surface.ROTATION_0 : wm.getDefaultDisplay().getRotation();
    }

    public static FlashMode toFlashMode(Flash flash) {
        if (flash == null) {
            return FlashMode.OFF;
        }
        switch (flash) {
            case ON:
                return FlashMode.ON;
            case AUTO:
                return FlashMode.AUTO;
            // TORCH and OFF both end up as FlashMode.OFF.
            default:
                return FlashMode.OFF;
        }
    }

    /**
     * The YUV_420_888 image as NV21 bytes (Y rows, then interleaved V,U), honouring row and pixel
     * strides. The returned array is reused for the next image of the same size.
     */
    public static synchronized byte[] getImageBytes(ImageProxy image) {
        int w = image.getWidth();
        int h = image.getHeight();
        // Full-size Y plus quarter-size V and U planes: 640x480 gives 307200 + 153600 = 460800
        // bytes.
        int size = w * h * 3 / 2;
        if (buffer == null || buffer.length != size) {
            buffer = new byte[size];
        }
        ImageProxy.PlaneProxy[] planes = image.getPlanes();
        ByteBuffer y = planes[0].getBuffer();
        int yStride = planes[0].getRowStride();
        for (int row = 0; row < h; row++) {
            // Positioning each row by its stride skips any padding past w bytes, so the copied
            // luma rows lie tightly packed.
            y.position(row * yStride);
            y.get(buffer, row * w, w);
        }
        ByteBuffer u = planes[1].getBuffer();
        ByteBuffer v = planes[2].getBuffer();
        // Plane 1's row and pixel strides are used to index both the U and the V buffers.
        int uvStride = planes[1].getRowStride();
        int uvPixel = planes[1].getPixelStride();
        int out = w * h;
        // Chroma is subsampled 2x2, so h/2 rows of w/2 samples follow the luma.
        for (int row = 0; row < h / 2; row++) {
            for (int col = 0; col < w / 2; col++) {
                int idx = row * uvStride + col * uvPixel;
                // V comes before U in each pair, which gives the NV21 order.
                buffer[out++] = v.get(idx);
                buffer[out++] = u.get(idx);
            }
        }
        return buffer;
    }

    public static synchronized void releaseBuffer() {
        buffer = null;
    }
}
