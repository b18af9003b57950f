/*
 * Copies and deletes files: path-to-path copies and deletes go to the common FileUtils, while a
 * stream copy is written here into the target file in 8 KB chunks.
 */
package com.cydelor.bzmedia.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** File copies for the media tools. */
public class BZFileUtils {

    public static boolean fileCopy(String srcPath, String dstPath) {
        return com.cydelor.common.utils.FileUtils.copyFile(srcPath, dstPath);
    }

    /** Copies the stream to dstPath and closes it; false when that fails. */
    public static boolean fileCopy(InputStream in, String dstPath) {
        if (in == null || dstPath == null) {
            return false;
        }
        File dst = new File(dstPath);
        // Missing parent folders are made first; the mkdirs result is ignored, so a failure
        // surfaces as an IOException when the output stream opens.
        File parent = dst.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        // Try-with-resources closes both the caller's stream and the output, also when the copy
        // fails; an existing file at dstPath is truncated and overwritten.
        try (InputStream src = in; OutputStream out = new FileOutputStream(dst)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = src.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public static boolean deleteFile(String path) {
        return com.cydelor.common.utils.FileUtils.deleteFile(path);
    }
}
