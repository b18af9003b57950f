/*
 * Reads the EXIF orientation tag from JPEG bytes held in memory and turns it into a clockwise
 * rotation in degrees.
 */
package com.cydelor.common.utils;

import android.media.ExifInterface;

import java.io.ByteArrayInputStream;
import java.io.IOException;

/** Orientation of pictures. */
public final class OrientationUtils {
    private OrientationUtils() {
    }

    /** The clockwise turn (0, 90, 180, 270) that the JPEG's EXIF orientation asks for; 0 without one. */
    public static int getJpegOrientation(byte[] jpeg) {
        if (jpeg == null) {
            return 0;
        }
        try {
            ExifInterface exif = new ExifInterface(new ByteArrayInputStream(jpeg));
            // A missing tag reads as ORIENTATION_NORMAL; mirrored orientations such as the flips
            // and transposes fall to the default and give 0, as does unreadable data through the
            // IOException.
            switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }
}
