package com.cydelor.common.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File copies, deletes and content-URI paths.
 */
public class FileUtils {

    /** Told the result of unpacking an archive into a folder. */
    public interface UnzipListener {
        void onSuccess(String outputDir);

        default void onFailure(String outputDir, String errorMsg) {
            onFail(outputDir, errorMsg);
        }

        default void onFail(String outputDir, String errorMsg) {
        }
    }

    /** Copies src to dst, making dst's folder; false when src is missing or the copy fails. */
    public static boolean copyFile(String srcPath, String dstPath) {
        if (srcPath == null || dstPath == null) {
            return false;
        }
        File src = new File(srcPath);
        if (!src.isFile()) {
            return false;
        }
        try (InputStream in = new FileInputStream(src)) {
            return writeStream(in, new File(dstPath));
        } catch (IOException e) {
            return false;
        }
    }

    /** Copies a file, or a content:// / file:// URI, to dstPath. */
    public static boolean copyFile(Context context, String srcPath, String dstPath) {
        if (srcPath == null || dstPath == null) {
            return false;
        }
        if (srcPath.startsWith(ContentResolver.SCHEME_CONTENT + ":") || srcPath.startsWith(ContentResolver.SCHEME_FILE + ":")) {
            try (InputStream in = context.getContentResolver().openInputStream(Uri.parse(srcPath))) {
                return in != null && writeStream(in, new File(dstPath));
            } catch (IOException | SecurityException e) {
                return false;
            }
        }
        return copyFile(srcPath, dstPath);
    }

    private static boolean writeStream(InputStream in, File dst) throws IOException {
        File parent = dst.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try (OutputStream out = new FileOutputStream(dst)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        }
        return true;
    }

    /** Makes sure the file exists, creating its folder and an empty file when needed. */
    public static boolean ensureFile(String path) {
        if (path == null) {
            return false;
        }
        File file = new File(path);
        if (file.exists()) {
            return true;
        }
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try {
            return file.createNewFile();
        } catch (IOException e) {
            return false;
        }
    }

    /** Deletes a file or a folder with everything in it; true when nothing is left there. */
    public static boolean deleteFile(String path) {
        if (path == null || path.isEmpty()) {
            return false;
        }
        return deleteRecursively(new File(path));
    }

    public static boolean deleteFile(File file) {
        return file != null && deleteRecursively(file);
    }

    private static boolean deleteRecursively(File file) {
        if (!file.exists()) {
            return true;
        }
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        return file.delete();
    }

    /** The file path behind a file:// or MediaStore content:// URI; null when it has none. */
    public static String getPathFromUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme()) || uri.getScheme() == null) {
            return uri.getPath();
        }
        String[] projection = {MediaStore.MediaColumns.DATA};
        try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                if (index >= 0) {
                    return cursor.getString(index);
                }
            }
        } catch (RuntimeException e) {
            return null;
        }
        return null;
    }
}
