package com.cydelor.common.utils;

import java.io.File;

/** Folder and copy helpers; copying is FileUtils'. */
public final class CommonFileUtils {
    private CommonFileUtils() {
    }

    /** Makes the folder and its parents when missing; true when it exists afterwards. */
    public static boolean ensureDir(String path) {
        if (path == null) {
            return false;
        }
        File dir = new File(path);
        return dir.isDirectory() || dir.mkdirs();
    }

    public static boolean copyFile(String srcPath, String dstPath) {
        return FileUtils.copyFile(srcPath, dstPath);
    }
}
