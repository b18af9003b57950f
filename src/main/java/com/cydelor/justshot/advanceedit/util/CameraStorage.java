/*
 * Fixes the device's camera folder once and makes saved images visible to the system media store.
 * The static initializer chooses a DCIM root: two specific device models get hard-coded paths and
 * every other device gets the public DCIM directory. cameraDir is derived from that root.
 * ensureCameraDir creates the folder, insertImage adds a MediaStore row for a file already on
 * disk, and scanFile asks the media scanner by broadcast to index a path.
 */
package com.cydelor.justshot.advanceedit.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import com.cydelor.common.utils.LogUtil;
import com.cydelor.util.SystemInfo;

import java.io.File;

@SuppressWarnings("deprecation")
public class CameraStorage {
    private static final String TAG = "CameraStorage";
    /**
     * Set once at class load to the DCIM root plus /Camera; for example, a root of /sdcard/DCIM
     * gives /sdcard/DCIM/Camera.
     */
    public static final String cameraDir;
    private static final String dcimDir;

    static {
        // The model checks run once, on first use of the class, and need an exact, case-sensitive
        // match.
        if ("Lenovo_A398t+".equals(SystemInfo.getDeviceModel())) {
            dcimDir = "/storage/sdcard1/DCIM";
        } else if ("Coolpad".equals(SystemInfo.getDeviceModel())) {
            dcimDir = "/mnt/internal/DCIM";
        } else {
            dcimDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString();
        }
        cameraDir = dcimDir + "/Camera";
        String.valueOf(cameraDir.toLowerCase().hashCode());
    }

    /**
     * mkdirs also creates missing parent folders; a failure is only logged, so code writing into
     * the folder must handle its own IO errors.
     */
    public static void ensureCameraDir() {
        File dir = new File(cameraDir);
        if (!dir.exists()) {
            if (!dir.mkdirs()) {
                LogUtil.log(TAG, "Failed to create " + dir.getPath());
            }
        }
    }

    public static Uri insertImage(String path, long dateTaken,
                                  int orientation,
                                  long size, Location loc, ContentResolver resolver) {

        final String title;
        // The title is the file name without its extension. For /x/IMG_1.jpg, start is 3 and end
        // is 8, which gives the title IMG_1 and the extension jpg. If there is no dot after the
        // last slash, as in /x/IMG, end is not after start and the whole name becomes the title.
        int start = path.lastIndexOf("/") + 1;
        int end = path.lastIndexOf(".");
        if (start < end) {
            title = path.substring(start, end);
        } else {
            title = path.substring(start);
        }

        String ext = path.substring(end + 1);
        // MimeTypeMap takes the extension without its dot and returns null for an unknown one,
        // which is then stored as the MIME type.
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);

        // The capacity of 9 covers the seven fixed columns plus the two optional location columns.
        ContentValues values = new ContentValues(9);
        values.put(MediaStore.Images.ImageColumns.TITLE, title);
        values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, title + "." + ext);
        values.put(MediaStore.Images.ImageColumns.DATE_TAKEN, dateTaken);
        values.put(MediaStore.Images.ImageColumns.MIME_TYPE, mimeType);
        values.put(MediaStore.Images.ImageColumns.ORIENTATION, orientation);
        // DATA ties the new row to the file already at path.
        values.put(MediaStore.Images.ImageColumns.DATA, path);
        values.put(MediaStore.Images.ImageColumns.SIZE, size);

        if (loc != null) {
            values.put(MediaStore.Images.ImageColumns.LATITUDE, loc.getLatitude());
            values.put(MediaStore.Images.ImageColumns.LONGITUDE, loc.getLongitude());
        }

        Uri uri = null;
        // A rejected insert and a null result both lead to the same null return, so callers only
        // need to check for null.
        try {
            uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        } catch (UnsupportedOperationException e) {
            e.printStackTrace();
        }
        if (uri == null) {
            LogUtil.log(TAG, "Failed to write MediaStore");
            return null;
        }

        return uri;
    }

    /**
     * Sending the broadcast is asynchronous, so the file may not be in the media store yet when
     * this returns.
     */
    public static void scanFile(Context context, String path) {
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri uri = Uri.fromFile(new File(path));
        intent.setData(uri);
        context.sendBroadcast(intent);
    }

}
