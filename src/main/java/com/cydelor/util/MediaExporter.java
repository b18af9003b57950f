/*
 * Copies a file from app storage into the shared gallery through MediaStore. Each copy inserts a
 * row under DCIM/Export, opens an output stream on the returned URI, and streams the file across
 * in 4 KB chunks; if the copy throws, the inserted row is deleted. addToGallery picks the video or
 * the image path by file extension, and all work runs synchronously on the calling thread.
 * getCameraDirectory resolves the camera output folder by API level and also caches it in a public
 * static field.
 */
package com.cydelor.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import com.cydelor.common.storage.StorageDirs;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;

public class MediaExporter {
    /**
     * 添加到相册
     *
     * @param context      上下文
     * @param privataePath 文件实际路径
     */

    public static void saveImageToGallery(Context context, String privataePath) {
        // Only the source file name is kept. For example, ".../files/shot.png" becomes
        // ".../DCIM/Export/shot.png", and the last segment of that path, "shot.png", becomes the
        // title.
        String mediaPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath() + File.separator + "Export" + File.separator + new File(privataePath).getName();
        ContentValues values = new ContentValues();
        //插入的路径
        values.put(MediaStore.Images.Media.DATA, mediaPath);
        //图片类型png
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        //名字
        values.put(MediaStore.Images.Media.TITLE, mediaPath.substring(mediaPath.lastIndexOf("/") + 1));
        // From API 30 the same folder is also given as a relative path in shared storage.
        if (Build.VERSION.SDK_INT >= 30) {
            values.put(MediaStore.Images.Media.RELATIVE_PATH, "DCIM/Export");
        }
        //Uri 表示系统图库的地址
        Uri external = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        ContentResolver resolver = context.getContentResolver();
        Uri insertUri = null;
        FileInputStream fileInputStream = null;
        OutputStream outputStream = null;
        try {
            //插入文件信息
            insertUri = resolver.insert(external, values);
            // A missing source file throws FileNotFoundException, which is logged. The row
            // inserted above is then deleted.
            fileInputStream = new FileInputStream(new File(privataePath));
            // If insert returns null, no output stream is opened and nothing is copied, but the
            // source file is still opened and later closed.
            if (insertUri != null) {
                outputStream = resolver.openOutputStream(insertUri);

            }
            if (outputStream != null) {
                // Copies until read returns -1. Each write uses len, so a short final chunk is
                // written without padding.
                byte[] buffer = new byte[4096];
                //读去文件输出到相册
                int len = 0;
                while ((len = fileInputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, len);
                }
            }
        } catch (IOException | IllegalArgumentException e) {
            Log.i("copyPrivateToMedia--", "fail: " + e, e);
            // Deleting the inserted row keeps a failed copy from leaving an empty gallery entry.
            // IllegalArgumentException is caught too, so a rejected insert is logged here rather
            // than thrown.
            if (insertUri != null) {
                resolver.delete(insertUri, null, null);
            }
        } finally {
            try {
                if (fileInputStream != null) {
                    fileInputStream.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException e) {
                Log.i("copyPrivateToMedia--", "fail in close: " + e.getCause());
            }
        }
    }


    /**
     * 保存视频
     */
    public static void saveVideoToGallery(Context context, String privataePath) {
        // The target is named the same way as for images, but with the video/mp4 type and the
        // video collection.
        String mediaPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath() + File.separator + "Export" + File.separator + new File(privataePath).getName();
        ContentValues values = new ContentValues();
        //插入的路径
        values.put(MediaStore.Images.Media.DATA, mediaPath);
        //视频类型mp4
        values.put(MediaStore.Images.Media.MIME_TYPE, "video/mp4");
        //名字
        values.put(MediaStore.Images.Media.TITLE, mediaPath.substring(mediaPath.lastIndexOf("/") + 1));
        if (Build.VERSION.SDK_INT >= 30) {
            values.put(MediaStore.Video.Media.RELATIVE_PATH, "DCIM/Export");
        }
        //Uri 表示系统图库的地址
        Uri flesUrl = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        ContentResolver resolver = context.getContentResolver();
        // Unlike the image method, insert runs before the try, so an exception it throws reaches
        // the caller instead of being logged.
        Uri insertUri = resolver.insert(flesUrl, values);
        FileInputStream fileInputStream = null;
        OutputStream outputStream = null;
        try {
            fileInputStream = new FileInputStream(new File(privataePath));
            if (insertUri != null) {
                outputStream = resolver.openOutputStream(insertUri);

            }
            if (outputStream != null) {
                byte[] buffer = new byte[4096];
                //读去文件输出到相册
                int len = 0;
                while ((len = fileInputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, len);
                }
            }
        } catch (IOException e) {
            // Only IOException is handled here. Other exceptions during the copy propagate after
            // the finally block closes the streams.
            Log.i("copyPrivateToMedia--", "fail: " + e.getCause());
            if (insertUri != null) {
                resolver.delete(insertUri, null, null);
            }
        } finally {
            try {
                if (fileInputStream != null) {
                    fileInputStream.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException e) {
                Log.i("copyPrivateToMedia--", "fail in close: " + e.getCause());
            }
        }
    }


    /**
     * Written as a side effect of getCameraDirectory and null until that method is first called.
     */
    public static String cameraPath;

    /**
     * On API 30 and above this is the app-specific external "Camera" folder. Below that it is the
     * directory held by StorageDirs.
     */
    public static String getCameraDirectory(Context context) {
        if (Build.VERSION.SDK_INT >= 30) {
            cameraPath = context.getExternalFilesDir("Camera").getAbsolutePath();
        } else {
            cameraPath = StorageDirs.cameraDir;
        }
        return cameraPath;
    }

    /** Adds a saved picture or video (told apart by its extension) to the gallery. */
    public static void addToGallery(Context context, String path) {
        // A null path returns without doing anything. The extension check is case-insensitive, so
        // "CLIP.MP4" counts as video. Any other extension, or none at all, takes the image path.
        if (path == null) {
            return;
        }
        String lower = path.toLowerCase(java.util.Locale.US);
        if (lower.endsWith(".mp4") || lower.endsWith(".3gp") || lower.endsWith(".webm") || lower.endsWith(".mkv")) {
            saveVideoToGallery(context, path);
        } else {
            saveImageToGallery(context, path);
        }
    }
}
