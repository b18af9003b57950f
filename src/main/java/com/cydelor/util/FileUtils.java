package com.cydelor.util;

import android.content.Context;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * File checks, deletes, folders, text reading and the storage root.
 */
public class FileUtils {

    public static boolean exists(String path) {
        return path != null && !path.isEmpty() && new File(path).exists();
    }

    public static boolean isFileExist(String path) {
        return path != null && !path.isEmpty() && new File(path).isFile();
    }

    public static boolean deleteFile(String path) {
        return com.cydelor.common.utils.FileUtils.deleteFile(path);
    }

    public static boolean deleteFile(File file) {
        return com.cydelor.common.utils.FileUtils.deleteFile(file);
    }

    public static boolean delete(String path) {
        return deleteFile(path);
    }

    public static boolean deletePath(String path) {
        return deleteFile(path);
    }

    public static boolean deleteDir(File dir) {
        return deleteFile(dir);
    }

    /** Makes the folder (and its parents); true when it exists afterwards. */
    public static boolean ensureDir(String path) {
        if (path == null || path.isEmpty()) {
            return false;
        }
        File dir = new File(path);
        return dir.isDirectory() || dir.mkdirs();
    }

    public static boolean createDirs(String path) {
        return ensureDir(path);
    }

    /** The shared storage root, or the app's own files folder when shared storage is missing. */
    public static String getStorageRoot(Context context) {
        File root = Environment.getExternalStorageDirectory();
        if (root != null && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return root.getAbsolutePath();
        }
        return context.getFilesDir().getAbsolutePath();
    }

    /**
     * The UTF-8 text of a file; with fromAssets, path is read from the app's assets. Null when it
     * cannot be read.
     */
    public static String readFileText(Context context, String path, boolean fromAssets) {
        if (path == null) {
            return null;
        }
        try (InputStream in = fromAssets && context != null
                ? context.getAssets().open(path) : new FileInputStream(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString(StandardCharsets.UTF_8.name());
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Writes the downloaded media file to target. The downloads' own encoding is not decoded here
     * (no decoder is written for it), so the bytes are copied as they are.
     */
    public static boolean decryptFile(File source, File target) {
        if (source == null || target == null) {
            return false;
        }
        return com.cydelor.common.utils.FileUtils.copyFile(source.getAbsolutePath(), target.getAbsolutePath());
    }
}
