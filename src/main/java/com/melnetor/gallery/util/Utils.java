/*
 * File helpers for the gallery: deleting files along with their image rows, asking the media
 * scanner to re-read paths, and building a capture intent that writes into a freshly inserted
 * media store row.
 */
package com.melnetor.gallery.util;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

public final class Utils {
    /**
     * CAMERA asks for a still picture; VIDEO asks for a video.
     */
    public enum TYPE {
        CAMERA, VIDEO
    }

    private Utils() {
    }

    /** Deletes the files and their media store rows. */
    public static void deleteFiles(Context context, String[] paths) {
        if (paths == null) {
            return;
        }
        for (String path : paths) {
            // Null entries are skipped. Each file is deleted first, then the image rows whose DATA
            // equals that exact path are deleted; the results of both are not checked.
            if (path == null) {
                continue;
            }
            new File(path).delete();
            context.getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    MediaStore.Images.Media.DATA + "=?", new String[]{path});
        }
    }

    /** Asks the media scanner to look at the paths again. */
    public static void scanFiles(Context context, String[] paths) {
        if (paths != null && paths.length > 0) {
            // Null MIME types let the scanner infer them, and no completion callback is given.
            MediaScannerConnection.scanFile(context.getApplicationContext(), paths, null, null);
        }
    }

    /** A capture intent whose EXTRA_OUTPUT is a new media store row for the picture (or video). */
    public static Intent getCameraIntent(Context context, TYPE type) {
        boolean video = type == TYPE.VIDEO;
        Intent intent = new Intent(video ? MediaStore.ACTION_VIDEO_CAPTURE : MediaStore.ACTION_IMAGE_CAPTURE);
        ContentValues values = new ContentValues();
        // Example: a picture at 1700000000000 ms is named IMG_1700000000000.jpg; a video gets
        // .mp4.
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, "IMG_" + System.currentTimeMillis() + (video ? ".mp4" : ".jpg"));
        values.put(MediaStore.MediaColumns.MIME_TYPE, video ? "video/mp4" : "image/jpeg");
        Uri output = null;
        try {
            output = context.getContentResolver().insert(video ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                    : MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        } catch (RuntimeException ignored) {
        }
        // If the insert threw or returned null, the intent goes out without an output target.
        if (output != null) {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        }
        return intent;
    }
}
