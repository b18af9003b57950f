package com.lanrovo.camerabase.camera2;

import android.graphics.ImageFormat;
import android.graphics.Rect;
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

    /** Drops the frame buffers kept for the camera (see CameraXHelper.getImageBytes). */
    public static void releaseByteArrays() {
        com.lanrovo.camerabase.camerax.CameraXHelper.releaseBuffer();
    }
}
