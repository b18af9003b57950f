package com.cydelor.resource;

import android.media.ExifInterface;

import java.io.ByteArrayInputStream;
import java.io.IOException;

/** The rotation a JPEG's EXIF orientation asks for. */
public class ExifUtils {

    /** 0, 90, 180 or 270 degrees clockwise; 0 when the data has no readable orientation. */
    public static int getOrientation(byte[] jpeg) {
        if (jpeg == null || jpeg.length == 0) {
            return 0;
        }
        try {
            return toDegrees(new ExifInterface(new ByteArrayInputStream(jpeg)));
        } catch (IOException | RuntimeException e) {
            return 0;
        }
    }

    /** The rotation the EXIF orientation of the picture file asks for; 0 when there is none. */
    public static int getDegree(String path) {
        if (path == null) {
            return 0;
        }
        try {
            return toDegrees(new ExifInterface(path));
        } catch (IOException | RuntimeException e) {
            return 0;
        }
    }

    private static int toDegrees(ExifInterface exif) {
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
    }
}
