/*
 * Registers photo files with the Android MediaStore and fixes the folder they are saved in.
 * cameraDir is set when the class loads: two device models get hard-coded DCIM paths, other
 * devices use the public DCIM directory, and "/Camera" is appended in every case. insertImage
 * turns a path and capture data into a MediaStore row and returns its Uri, or null on failure.
 */
package com.cydelor.justshot.advanceedit.media;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.location.Location;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import com.cydelor.common.utils.LogUtils;
import com.cydelor.resource.DeviceUtils;

import java.io.File;

public class CameraStorage {
    private static final String dcimDir = "Lenovo_A398t+".equals(DeviceUtils.getModel()) ?
            "/storage/sdcard1/DCIM" :
            "Coolpad".equals(DeviceUtils.getModel()) ?
                    "/mnt/internal/DCIM" :
                    Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString();
    public static final String cameraDir = dcimDir + "/Camera";

    private static final String BUCKET_ID =
            String.valueOf(cameraDir.toLowerCase().hashCode());

    public static Uri insertImage(String photoPath,
                                  long time,
                                  int orientation,
                                  long length,
                                  Location location,
                                  ContentResolver mResolver) {
        Uri uri = null;
        String fileName;
        // For "/d/IMG_1.jpg", index points just past the last slash and dotIndex at the last dot,
        // which gives fileName "IMG_1" and suffix "jpg". When no dot follows the last slash, the
        // whole last segment becomes fileName.
        int index = photoPath.lastIndexOf("/") + 1;
        int dotIndex = photoPath.lastIndexOf(".");
        if (index < dotIndex) {
            fileName = photoPath.substring(index, dotIndex);
        } else {
            fileName = photoPath.substring(index);
        }
        String suffix = photoPath.substring(dotIndex + 1);
        MimeTypeMap mtm = MimeTypeMap.getSingleton();
        // Returns null for an unknown extension, and that null is stored as the MIME type.
        String mime = mtm.getMimeTypeFromExtension(suffix);
        // A capacity of 9 covers the seven fixed columns plus latitude and longitude.
        ContentValues values = new ContentValues(9);
        values.put(MediaStore.MediaColumns.TITLE, fileName);
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName + "." + suffix);
        values.put(MediaStore.Images.Media.DATE_TAKEN, time);
        values.put(MediaStore.Images.Media.MIME_TYPE, mime);
        values.put(MediaStore.Images.ImageColumns.ORIENTATION, orientation);
        values.put(MediaStore.Images.ImageColumns.DATA, photoPath);
        values.put(MediaStore.Images.ImageColumns.SIZE, length);

        if (location != null) {
            values.put(MediaStore.Images.Media.LATITUDE, location.getLatitude());
            values.put(MediaStore.Images.Media.LONGITUDE, location.getLongitude());
        }

        try {
            uri = mResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        } catch (UnsupportedOperationException e) {
            e.printStackTrace();
        }

        if (uri == null) {
            LogUtils.log("CameraStorage", "Failed to write MediaStore");
            return null;
        }
        return uri;
    }

    public static void ensureCameraDir() {
        File dir = new File(cameraDir);
        // mkdirs runs only when the folder is missing, and a failure is logged rather than thrown,
        // so the folder may still be absent afterwards.
        if (!dir.exists() && !dir.mkdirs()) {
            LogUtils.log("CameraStorage", "Failed to create " + dir.getPath());
        }
    }
}
