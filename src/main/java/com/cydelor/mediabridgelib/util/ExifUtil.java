/*
 * Turns a JPEG's EXIF orientation tag into a rotation in degrees, reading the bytes in memory
 * through ExifInterface; null input or unreadable data gives 0.
 */
package com.cydelor.mediabridgelib.util;

import android.media.ExifInterface;

import java.io.ByteArrayInputStream;
import java.io.IOException;

public final class ExifUtil {
    private ExifUtil() {
    }

    /** The rotation in degrees (0, 90, 180, 270) that the JPEG's EXIF orientation asks for. */
    public static int getOrientation(byte[] jpeg) {
        if (jpeg == null) {
            return 0;
        }
        try {
            ExifInterface exif = new ExifInterface(new ByteArrayInputStream(jpeg));
            // A missing tag counts as normal orientation, which gives 0.
            switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                // Mirrored orientations keep only their rotation and drop the flip, so TRANSPOSE
                // gives 90 like ROTATE_90 and FLIP_VERTICAL gives 180.
                case ExifInterface.ORIENTATION_TRANSPOSE:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                case ExifInterface.ORIENTATION_TRANSVERSE:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }
}
