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
            ExifInterface exif = new ExifInterface(new ByteArrayInputStream(jpeg));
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
        } catch (IOException | RuntimeException e) {
            return 0;
        }
    }
}
