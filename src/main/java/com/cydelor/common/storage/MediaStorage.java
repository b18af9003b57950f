package com.cydelor.common.storage;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

/** Registers saved pictures and videos with the system media store, so the gallery shows them. */
public final class MediaStorage {
    private MediaStorage() {
    }

    /**
     * Adds the file at path as an image or video (by its extension) with the time it was taken,
     * its orientation, its size (the file's length when 0) and an optional location. Returns the
     * new entry, or null when the file could not be copied into the store (Android 10 and later).
     *
     * @throws IllegalArgumentException when the file's type is neither image nor video
     */
    public static Uri insertMedia(String path, long dateTaken, int orientation, long size,
                                  Location location, ContentResolver resolver) {
        File file = new File(path);
        String mimeType = mimeTypeOf(path);
        boolean video = mimeType.startsWith("video/");
        if (!video && !mimeType.startsWith("image/")) {
            throw new IllegalArgumentException("not a picture or video: " + path);
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.TITLE, stripExtension(file.getName()));
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
        values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            values.put(MediaStore.MediaColumns.DATA, path);
        } else {
            // Since Android 10 the store owns its files: it gets a copy under DCIM/Camera.
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DCIM + "/Camera");
            values.put(MediaStore.MediaColumns.IS_PENDING, 1);
        }
        values.put(MediaStore.MediaColumns.SIZE, size > 0 ? size : file.length());
        values.put(MediaStore.MediaColumns.DATE_TAKEN, dateTaken);
        values.put(MediaStore.MediaColumns.DATE_ADDED, dateTaken / 1000);
        if (!video) {
            values.put(MediaStore.Images.ImageColumns.ORIENTATION, orientation);
        }
        if (location != null) {
            values.put(MediaStore.Images.ImageColumns.LATITUDE, location.getLatitude());
            values.put(MediaStore.Images.ImageColumns.LONGITUDE, location.getLongitude());
        }
        Uri table = video ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        Uri uri = resolver.insert(table, values);
        if (uri != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (!copyInto(file, uri, resolver)) {
                resolver.delete(uri, null, null);
                return null;
            }
            ContentValues done = new ContentValues();
            done.put(MediaStore.MediaColumns.IS_PENDING, 0);
            resolver.update(uri, done, null, null);
        }
        return uri;
    }

    /** Copies the file into the store's entry; false when either side can't be opened. */
    private static boolean copyInto(File file, Uri uri, ContentResolver resolver) {
        try (InputStream in = new FileInputStream(file);
             OutputStream out = resolver.openOutputStream(uri)) {
            if (out == null) {
                return false;
            }
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    static String mimeTypeOf(String path) {
        int dot = path.lastIndexOf('.');
        String ext = dot < 0 ? "" : path.substring(dot + 1).toLowerCase(Locale.US);
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        if (type == null) {
            switch (ext) {
                case "jpg":
                case "jpeg":
                    return "image/jpeg";
                case "png":
                    return "image/png";
                case "gif":
                    return "image/gif";
                case "mp4":
                    return "video/mp4";
                default:
                    return "";
            }
        }
        return type;
    }

    private static String stripExtension(String name) {
        int dot = name.lastIndexOf('.');
        return dot < 0 ? name : name.substring(0, dot);
    }
}
